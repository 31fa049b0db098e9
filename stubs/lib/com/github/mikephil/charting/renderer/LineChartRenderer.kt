// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

abstract class BarLineScatterCandleBubbleRenderer {
    /** The entries to draw: indices min to min + range (= max). */
    inner class XBounds(val min: Int, val max: Int) {
        val range = max - min
    }
}

abstract class LineRadarRenderer : BarLineScatterCandleBubbleRenderer() {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Fills [filledPath], already in pixels, with [fillColor] at [fillAlpha] (0-255). */
    protected fun drawFilledPath(c: Canvas, filledPath: Path, fillColor: Int, fillAlpha: Int) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = fillColor and 0xFFFFFF or (fillAlpha shl 24)
        c.drawPath(filledPath, fillPaint)
    }
}

open class LineChartRenderer(private val chart: LineDataProvider, animator: ChartAnimator, private val viewPortHandler: ViewPortHandler) : LineRadarRenderer() {
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Each data set in order: its fill ([drawLinearFill]) when drawFilled, then its line, over the whole x range. */
    open fun drawData(c: Canvas) {
        val trans = Transformer(viewPortHandler)
        trans.prepareMatrixValuePx(chart.xChartMin, chart.xChartMax - chart.xChartMin, chart.yChartMax - chart.yChartMin, chart.yChartMin)
        for (set in chart.lineData?.dataSets.orEmpty()) {
            if (set.entryCount == 0) continue
            val bounds = XBounds(0, set.entryCount - 1)
            if (set.isDrawFilledEnabled) drawLinearFill(c, set, trans, bounds)
            val line = linePath(set, bounds)
            trans.pathValueToPixel(line)
            // Segments are always straight, at a fixed 2-pixel width, and the animator goes
            // unused, whereas the library follows the data set's mode, line width and animation
            // phase.
            linePaint.style = Paint.Style.STROKE
            linePaint.strokeWidth = 2f
            linePaint.color = set.color
            c.drawPath(line, linePaint)
        }
    }

    /** Fills the area between the data set's line and its formatter's fill line. */
    protected open fun drawLinearFill(c: Canvas, dataSet: ILineDataSet, trans: Transformer, bounds: XBounds) {
        val fillY = dataSet.fillFormatter.getFillLinePosition(dataSet, chart)
        val filled = linePath(dataSet, bounds)
        filled.lineTo(dataSet.getEntryForIndex(bounds.max).x, fillY)
        filled.lineTo(dataSet.getEntryForIndex(bounds.min).x, fillY)
        filled.close()
        trans.pathValueToPixel(filled)
        drawFilledPath(c, filled, dataSet.fillColor, dataSet.fillAlpha)
    }

    private fun linePath(dataSet: ILineDataSet, bounds: XBounds) = Path().apply {
        for (i in bounds.min..bounds.max) {
            val e = dataSet.getEntryForIndex(i)
            if (i == bounds.min) moveTo(e.x, e.y) else lineTo(e.x, e.y)
        }
    }
}
