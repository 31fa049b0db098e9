package com.miviro.miviRoBussiness.utilities

import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Keeps the data set stacked beneath a filled set, so MyLineLegendRenderer fills down to that
 * set's line instead of down to the axis.
 */
class MyFillFormatter(val boundarySet: ILineDataSet) : IFillFormatter {

    // Used only without boundary entries: the fill then goes down to the bottom of the chart.
    override fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineDataProvider): Float {
        // The chart's lowest y value, so the fill reaches the bottom of the axis whatever the
        // data.
        return dataProvider.yChartMin
    }
}
