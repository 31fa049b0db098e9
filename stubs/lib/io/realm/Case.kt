// Stand-in for Realm's Case (the Realm library needs native code and is not served here).
package io.realm

enum class Case { SENSITIVE, INSENSITIVE }
