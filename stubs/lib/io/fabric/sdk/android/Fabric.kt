// Stand-in for Fabric (the crash reporting service's SDK, not served here): starts the kits it is
// given, which only log with android.util.Log.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit {
    internal abstract fun start(context: Context)
}

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Kit) {
        for (kit in kits) kit.start(context)
    }
}
