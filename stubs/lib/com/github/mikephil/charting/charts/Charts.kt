// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
// Plain views that keep what the app sets and draw it in onDraw; no touch handling, no animation.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Chart views keep what the app sets and draw just the data and the description. MPAndroidChart
 * also draws axes, legend and highlights, and shows a no-data text when data is null.
 */
abstract class Chart<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var data: T? = null
        set(value) { field = value; invalidate() }
    var description = Description()
    val legend = Legend()
    val animator = ChartAnimator()
    val viewPortHandler = ViewPortHandler()
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        val r = viewPortHandler.contentRect
        r.set(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        if (data != null) drawChart(canvas)
        // Description text starts empty here, so nothing shows unless the app sets one, whereas
        // MPAndroidChart starts with "Description Label" shown.
        if (description.isEnabled && description.text.isNotEmpty()) {
            paint.style = Paint.Style.FILL
            paint.color = Color.BLACK
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, r.right, r.bottom, paint)
        }
    }

    protected abstract fun drawChart(canvas: Canvas)
}

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<LineData>(context, attrs), LineDataProvider {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var renderer = LineChartRenderer(this, animator, viewPortHandler)
        set(value) { field = value; invalidate() }
    var onChartValueSelectedListener: OnChartValueSelectedListener? = null
    var marker: MarkerView? = null
    var isDragEnabled = true
    var isScaleEnabled = true
    private var touchEnabled = true
    private var pinchZoom = false
    private var drawGridBackground = true
    private var drawMarkers = true
    private var highlighted: Highlight? = null

    fun setTouchEnabled(enabled: Boolean) { touchEnabled = enabled }
    fun setPinchZoom(enabled: Boolean) { pinchZoom = enabled }
    fun setDrawGridBackground(enabled: Boolean) { drawGridBackground = enabled; invalidate() }
    fun setDrawMarkers(enabled: Boolean) { drawMarkers = enabled }
    /**
     * The highlight is only kept: no highlight or marker is drawn, unlike MPAndroidChart.
     */
    fun highlightValue(highlight: Highlight?) { highlighted = highlight }
    // No animation: the data shows at once.
    fun animateX(durationMillis: Int) {}

    override val lineData get() = data
    private val entries get() = data?.dataSets.orEmpty().flatMap { s -> (0 until s.entryCount).map(s::getEntryForIndex) }
    override val xChartMin get() = entries.minOfOrNull { it.x } ?: 0f
    override val xChartMax get() = entries.maxOfOrNull { it.x } ?: 0f
    // The left axis range when set, else the data's.
    override val yChartMin get() = axisLeft.axisMinimum.takeUnless { it.isNaN() } ?: entries.minOfOrNull { it.y } ?: 0f
    /**
     * Both y bounds use the bare data range and only axisLeft, whereas MPAndroidChart adds spacing
     * beyond the data and takes both axes.
     */
    override val yChartMax get() = axisLeft.axisMaximum.takeUnless { it.isNaN() } ?: entries.maxOfOrNull { it.y } ?: 0f
    // Neither zoom nor drag: the whole x range is always visible.
    val lowestVisibleX get() = xChartMin
    val highestVisibleX get() = xChartMax

    override fun drawChart(canvas: Canvas) {
        if (drawGridBackground) {
            paint.style = Paint.Style.FILL
            paint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(viewPortHandler.contentRect, paint)
        }
        renderer.drawData(canvas)
    }
}

open class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    private var drawEntryLabels = true
    private var usePercentValues = false
    private var drawCenterText = true

    fun setDrawEntryLabels(enabled: Boolean) { drawEntryLabels = enabled; invalidate() }
    fun setUsePercentValues(enabled: Boolean) { usePercentValues = enabled; invalidate() }
    // No caller sets a center text, so there is none to draw.
    fun setDrawCenterText(enabled: Boolean) { drawCenterText = enabled }

    /** One slice per entry by its share of the total, in the data set's colours, from 12 o'clock clockwise. */
    override fun drawChart(canvas: Canvas) {
        // This draws a full pie with no hole, unlike MPAndroidChart, which draws a centre hole by
        // default.
        val pie = data!!
        val set = pie.dataSet
        val total = set.entries.sumOf { it.y.toDouble() }.toFloat()
        if (total <= 0f) return
        val r = viewPortHandler.contentRect
        val radius = min(r.width(), r.height()) / 2
        val oval = RectF(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius)
        var angle = 270f
        set.entries.forEachIndexed { i, e ->
            val sweep = e.y / total * 360f
            paint.style = Paint.Style.FILL
            paint.color = set.getColor(i)
            canvas.drawArc(oval, angle, sweep, true, paint)
            val value = if (usePercentValues) e.y / total * 100f else e.y
            val valueText = if (set.isDrawValuesEnabled) set.valueFormatter?.getFormattedValue(value, e, 0, viewPortHandler) ?: value.toString() else ""
            val text = listOf(if (drawEntryLabels) e.label else "", valueText).filter { it.isNotEmpty() }.joinToString(" ")
            if (text.isNotEmpty()) {
                val mid = Math.toRadians((angle + sweep / 2).toDouble())
                paint.color = pie.textColor
                paint.textSize = pie.textSize * resources.displayMetrics.density
                paint.textAlign = Paint.Align.CENTER
                canvas.drawText(text, r.centerX() + radius * 0.6f * cos(mid).toFloat(), r.centerY() + radius * 0.6f * sin(mid).toFloat(), paint)
            }
            angle += sweep
        }
    }
}
