// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.highlight

/** A highlighted value; the app only passes it on or clears it (null). */
class Highlight
