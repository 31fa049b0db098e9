// Stand-in for Realm's RealmResults (the Realm library needs native code and is not served here):
// a live, read-only list that runs its query again whenever the store has changed since the last
// read, and tells its listeners on the main thread after each commit.
package io.realm

import java.util.concurrent.CopyOnWriteArrayList

class RealmResults<E> internal constructor(private val query: RealmQuery<E>) : AbstractList<E>(), OrderedRealmCollection<E> {
    private class Rows<E>(val version: Long, val view: Any, val list: List<E>)

    @Volatile
    private var last: Rows<E>? = null
    private val listeners = CopyOnWriteArrayList<RealmChangeListener<RealmResults<E>>>()
    private val watcher = { listeners.forEach { it.onChange(this) } }

    private fun rows(): List<E> {
        val store = query.store ?: return query.evaluate()
        val version = store.version
        val view = store.view()
        last?.let { if (it.version == version && it.view === view) return it.list }
        return query.evaluate().also { last = Rows(version, view, it) }
    }

    override val size: Int
        get() = rows().size

    override fun get(index: Int): E = rows()[index]

    override fun where(): RealmQuery<E> = RealmQuery(query.store) { rows() }

    /**
     * This returns nothing here, whereas Realm's version returns whether any rows were deleted.
     */
    fun deleteAllFromRealm() {
        checkNotNull(query.store) { "Results not backed by a Realm" }.delete(rows().map { it as Any })
    }

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        if (listeners.isEmpty()) query.store?.watchers?.add(watcher)
        listeners.add(listener)
    }

    fun removeChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        listeners.remove(listener)
        if (listeners.isEmpty()) query.store?.watchers?.remove(watcher)
    }
}
