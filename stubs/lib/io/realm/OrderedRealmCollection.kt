// Stand-in for Realm's OrderedRealmCollection (the Realm library needs native code and is not
// served here): a list that can be queried further.
package io.realm

interface OrderedRealmCollection<E> : List<E> {
    fun where(): RealmQuery<E>
}
