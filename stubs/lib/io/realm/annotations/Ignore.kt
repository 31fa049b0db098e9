// Stand-in for Realm's @Ignore (the Realm library needs native code and is not served here): the
// in-memory store neither reads nor copies a field that carries it.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore
