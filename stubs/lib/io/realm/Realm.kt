// Stand-in for the Realm database library's Realm (the real one needs native code and a bytecode
// plug-in and is not served here): the same calls over an in-memory store, with write
// transactions that one thread at a time holds, primary-key upserts, queries and deletes.
package io.realm

import android.content.Context

class Realm private constructor(private val store: RealmStore) {

    val isInTransaction: Boolean
        get() = store.inTransaction

    // Waits while another thread holds a write transaction.
    fun beginTransaction() = store.begin()

    fun commitTransaction() = store.commit()

    // Drops every add and delete made since beginTransaction.
    fun cancelTransaction() = store.cancel()

    // Instances hold no resources of their own.
    fun close() {}

    fun <E> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store) { store.rows(clazz) }

    fun <E : RealmObject> createObject(clazz: Class<E>): E =
        store.upsert(clazz.getDeclaredConstructor().newInstance())

    /**
     * A primary key that is already stored is overwritten here, where Realm throws; a new object
     * is stored as the same instance rather than as a copy.
     */
    fun <E : RealmObject> copyToRealm(obj: E): E = store.upsert(obj)

    // An object whose @PrimaryKey matches a stored one is copied onto that one, which is returned.
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E = store.upsert(obj)

    fun <E : RealmObject> copyToRealmOrUpdate(objs: Iterable<E>): List<E> = objs.map { store.upsert(it) }

    fun delete(clazz: Class<*>) = store.clear(clazz)

    fun deleteAll() = store.clear(null)

    companion object {
        @Volatile
        private var defaultConfiguration: RealmConfiguration? = null

        fun init(context: Context) {
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultInstance(): Realm =
            Realm(checkNotNull(defaultConfiguration) { "Call Realm.init(Context) before using Realm" }.store)
    }
}
