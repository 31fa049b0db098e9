// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ViewPortHandler

/** The y value a filled data set is filled down to. */
fun interface IFillFormatter {
    fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineDataProvider): Float
}

interface IValueFormatter {
    fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String
}
