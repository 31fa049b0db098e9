// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * Components only keep their settings: nothing here draws a legend, axis, grid or limit line, all
 * of which MPAndroidChart draws.
 */
abstract class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase() {
    var text = ""
}

class Legend : ComponentBase() {
    enum class LegendForm { SQUARE, LINE }

    var form = LegendForm.SQUARE
    private var drawInside = false

    fun setDrawInside(enabled: Boolean) { drawInside = enabled }
}

abstract class AxisBase : ComponentBase() {
    private var drawLabels = true
    private var gridDash: FloatArray? = null
    private var limitLinesBehindData = false

    fun setDrawLabels(enabled: Boolean) { drawLabels = enabled }
    fun enableGridDashedLine(lineLength: Float, spaceLength: Float, phase: Float) { gridDash = floatArrayOf(lineLength, spaceLength, phase) }
    fun setDrawLimitLinesBehindData(enabled: Boolean) { limitLinesBehindData = enabled }
}

class XAxis : AxisBase()

class YAxis : AxisBase() {
    // NaN: taken from the data.
    var axisMinimum = Float.NaN
    /**
     * Reading these back gives NaN until they are set, whereas MPAndroidChart gives the computed
     * range.
     */
    var axisMaximum = Float.NaN
}

class LimitLine(val limit: Float, val label: String) {
    /**
     * MPAndroidChart also has LEFT_TOP and LEFT_BOTTOM.
     */
    enum class LimitLabelPosition { RIGHT_TOP, RIGHT_BOTTOM }

    var lineWidth = 2f
    var textSize = 10f
    var labelPosition = LimitLabelPosition.RIGHT_TOP
    private var dash: FloatArray? = null

    fun enableDashedLine(lineLength: Float, spaceLength: Float, phase: Float) { dash = floatArrayOf(lineLength, spaceLength, phase) }
}

/** A view inflated from the given layout, shown at a highlighted value. */
open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {
    private var chartView: Chart<*>? = null

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    fun setChartView(chart: Chart<*>) { chartView = chart }

    /** Measures and lays the marker out again around its new content. */
    open fun refreshContent(e: Entry, highlight: Highlight) {
        val spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(spec, spec)
        layout(0, 0, measuredWidth, measuredHeight)
    }

    open fun getOffset() = MPPointF(0f, 0f)
}
