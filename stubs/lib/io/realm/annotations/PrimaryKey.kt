// Stand-in for Realm's @PrimaryKey (the Realm library needs native code and is not served here):
// the in-memory store reads it off the field to upsert objects by key.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
