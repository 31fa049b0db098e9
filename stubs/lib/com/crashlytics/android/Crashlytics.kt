// Stand-in for Crashlytics (crash reporting service, not served here): once an enabled kit is
// started through Fabric, log lines go to android.util.Log instead of a report server.
package com.crashlytics.android

import android.content.Context
import android.util.Log

import com.crashlytics.android.core.CrashlyticsCore

import io.fabric.sdk.android.Kit

class Crashlytics(private val core: CrashlyticsCore = CrashlyticsCore.Builder().build()) : Kit() {

    override fun start(context: Context) {
        if (!core.disabled) enabled = true
        Log.i(TAG, "started for ${context.packageName}, disabled: ${core.disabled}")
    }

    class Builder {
        private var core = CrashlyticsCore.Builder().build()

        fun core(core: CrashlyticsCore): Builder = apply { this.core = core }

        fun build() = Crashlytics(core)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private var enabled = false

        @JvmStatic
        fun log(msg: String) {
            // Only logcat here; Crashlytics adds the line to crash reports.
            if (enabled) Log.d(TAG, msg)
        }
    }
}
