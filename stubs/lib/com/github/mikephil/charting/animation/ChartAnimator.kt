// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.animation

/** Charts here do not animate; the renderers take it only as the library's renderers do. */
class ChartAnimator
