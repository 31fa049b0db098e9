// Stand-in for Realm's Sort (the Realm library needs native code and is not served here).
package io.realm

enum class Sort { ASCENDING, DESCENDING }
