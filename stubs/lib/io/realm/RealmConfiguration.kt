// Stand-in for Realm's RealmConfiguration (the Realm library needs native code and is not served
// here): each configuration owns one in-memory store, shared by every Realm opened with it.
package io.realm

class RealmConfiguration private constructor() {
    internal val store = RealmStore()

    class Builder {
        // Nothing is kept on disk, so there is never a schema to migrate.
        fun deleteRealmIfMigrationNeeded() = this

        fun build() = RealmConfiguration()
    }
}
