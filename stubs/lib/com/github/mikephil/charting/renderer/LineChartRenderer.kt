// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ViewPortHandler

open class LineChartRenderer(protected val chart: LineDataProvider, protected val animator: ChartAnimator, protected val viewPortHandler: ViewPortHandler) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Each data set in order: its fill (the path of [generateFilledPath]) when drawFilled, then its line. */
    open fun drawData(c: Canvas) {
        for (set in chart.lineData?.dataSets.orEmpty()) {
            if (set.entryCount == 0) continue
            if (set.isDrawFilledEnabled) {
                val filled = Path()
                generateFilledPath(set, filled)
                paint.style = Paint.Style.FILL
                paint.color = set.fillColor
                c.drawPath(filled, paint)
            }
            val line = Path()
            lineThrough(line, set)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            paint.color = set.color
            c.drawPath(line, paint)
        }
    }

    /** The fill hook: the area between the data set's line and its formatter's fill line, in pixels. */
    protected open fun generateFilledPath(dataSet: ILineDataSet, outputPath: Path) {
        val fillY = pixelY(dataSet.fillFormatter.getFillLinePosition(dataSet, chart))
        lineThrough(outputPath, dataSet)
        outputPath.lineTo(pixelX(dataSet.getEntryForIndex(dataSet.entryCount - 1).x), fillY)
        outputPath.lineTo(pixelX(dataSet.getEntryForIndex(0).x), fillY)
        outputPath.close()
    }

    /** Adds the data set's line to [path], first entry to last. */
    protected fun lineThrough(path: Path, dataSet: ILineDataSet) {
        for (i in 0 until dataSet.entryCount) {
            val e = dataSet.getEntryForIndex(i)
            if (i == 0) path.moveTo(pixelX(e.x), pixelY(e.y)) else path.lineTo(pixelX(e.x), pixelY(e.y))
        }
    }

    /** Value to pixel over the content area: xChartMin at its left, yChartMin at its bottom. */
    protected fun pixelX(x: Float): Float {
        val r = viewPortHandler.contentRect
        val range = chart.xChartMax - chart.xChartMin
        return r.left + if (range > 0f) (x - chart.xChartMin) / range * r.width() else 0f
    }

    protected fun pixelY(y: Float): Float {
        val r = viewPortHandler.contentRect
        val range = chart.yChartMax - chart.yChartMin
        return r.bottom - if (range > 0f) (y - chart.yChartMin) / range * r.height() else 0f
    }
}
