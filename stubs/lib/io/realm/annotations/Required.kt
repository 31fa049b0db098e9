// Stand-in for Realm's @Required (the Realm library needs native code and is not served here): a
// marker the in-memory store keeps with the field.
package io.realm.annotations

/**
 * This is not enforced here, so a null in the field is stored, whereas Realm throws.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Required
