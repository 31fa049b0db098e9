// Stand-in for Realm's RealmChangeListener (the Realm library needs native code and is not served
// here): told, on the main thread, after each committed write to the in-memory store.
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
