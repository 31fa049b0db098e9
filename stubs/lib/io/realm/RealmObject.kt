// Stand-in for Realm's RealmObject (the Realm library needs native code and is not served here):
// the base of the app's models; the in-memory store holds the app's own instances.
package io.realm

abstract class RealmObject {
    @Transient
    private var realmStore: RealmStore? = null

    internal fun manage(store: RealmStore) {
        realmStore = store
    }

    fun deleteFromRealm() {
        checkNotNull(realmStore) { "Object is not managed by Realm" }.delete(listOf(this))
    }
}
