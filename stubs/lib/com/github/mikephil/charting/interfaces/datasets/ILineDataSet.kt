// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IFillFormatter

interface ILineDataSet {
    val entryCount: Int
    fun getEntryForIndex(index: Int): Entry
    val color: Int
    val fillColor: Int
    val fillAlpha: Int
    val isDrawFilledEnabled: Boolean
    val fillFormatter: IFillFormatter
}
