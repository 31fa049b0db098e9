// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.interfaces.dataprovider

import com.github.mikephil.charting.data.LineData

interface LineDataProvider {
    val lineData: LineData?
    val xChartMin: Float
    val xChartMax: Float
    val yChartMin: Float
    val yChartMax: Float
}
