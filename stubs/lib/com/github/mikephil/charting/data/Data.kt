// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Entries and data sets hold the entries, colours and styles that the charts read. CandleEntry
 * keeps only a high, unlike MPAndroidChart's high, low, open and close.
 */
open class Entry(var x: Float, var y: Float) {
    override fun toString() = "Entry, x: $x y: $y"
}

class CandleEntry(x: Float, val high: Float) : Entry(x, high)

class PieEntry(value: Float, val label: String) : Entry(0f, value)

abstract class DataSet<T : Entry>(entries: List<T>?, val label: String) {
    val entries: List<T> = entries.orEmpty()
    private var colors = intArrayOf(DEFAULT_COLOR)
    var color: Int
        get() = colors[0]
        set(value) { colors = intArrayOf(value) }
    var valueFormatter: IValueFormatter? = null
    var isDrawValuesEnabled = true
        private set

    val entryCount get() = entries.size
    fun getEntryForIndex(index: Int) = entries[index]
    /** Colours repeat when there are more entries than colours. */
    fun getColor(index: Int) = colors[index % colors.size]
    fun setColors(colors: IntArray, alpha: Int) { this.colors = IntArray(colors.size) { colors[it] and 0xFFFFFF or (alpha shl 24) } }
    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }

    companion object {
        val DEFAULT_COLOR = Color.rgb(140, 234, 255)
    }
}

class LineDataSet(entries: List<Entry>?, label: String) : DataSet<Entry>(entries, label), ILineDataSet {
    override var fillColor = DEFAULT_COLOR
    override var fillAlpha = 85
    // By default the fill goes down to the bottom of the chart.
    override var fillFormatter = IFillFormatter { _, chart -> chart.yChartMin }
    override var isDrawFilledEnabled = false
        private set
    private var circleColor = DEFAULT_COLOR

    fun setDrawFilled(enabled: Boolean) { isDrawFilledEnabled = enabled }
    fun setCircleColor(color: Int) { circleColor = color }
}

class PieDataSet(entries: List<PieEntry>?, label: String) : DataSet<PieEntry>(entries, label)

class LineData(val dataSets: List<ILineDataSet>)

class PieData(val dataSet: PieDataSet) {
    var textSize = 10f
        private set
    var textColor = Color.BLACK
        private set

    fun setValueTextSize(size: Float) { textSize = size }
    fun setValueTextColor(color: Int) { textColor = color }
}
