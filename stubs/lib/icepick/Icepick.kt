// Stand-in for Icepick (not served here). Icepick saves and restores the fields marked @State; no
// field in the app carries @State, so both calls have nothing to save or restore.
package icepick

import android.os.Bundle

object Icepick {
    @JvmStatic
    fun saveInstanceState(target: Any, state: Bundle) {}

    @JvmStatic
    fun restoreInstanceState(target: Any, state: Bundle?) {}
}
