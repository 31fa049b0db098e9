package com.miviro.miviRoBussiness

/**
 * Compile-time constants read by analytics, app setup and device registration; MIX_PANEL_TOKEN is
 * passed as is to MixpanelAPI.getInstance.
 */
object Constants {
    const val PACKAGE_NAME = "com.optimize.app"
    const val MIX_PANEL_TOKEN = ""
    const val FIREBASE_NAME = "android_firebase"
}
