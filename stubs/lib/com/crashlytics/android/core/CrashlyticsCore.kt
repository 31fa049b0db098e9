// Stand-in for Crashlytics' CrashlyticsCore (crash reporting service, not served here): whether
// crash reporting is switched off.
package com.crashlytics.android.core

class CrashlyticsCore private constructor(val disabled: Boolean) {

    class Builder {
        private var disabled = false

        fun disabled(disabled: Boolean): Builder = apply { this.disabled = disabled }

        fun build() = CrashlyticsCore(disabled)
    }
}
