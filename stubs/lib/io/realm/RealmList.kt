// Stand-in for Realm's RealmList (the Realm library needs native code and is not served here): a
// plain list, kept inside its owner object in the in-memory store; where() queries its elements.
package io.realm

class RealmList<E> : ArrayList<E>(), OrderedRealmCollection<E> {
    /**
     * This works on any list here, whereas Realm allows where() only on a managed RealmList.
     */
    override fun where(): RealmQuery<E> = RealmQuery(null) { toList() }
}
