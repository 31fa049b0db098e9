// Stand-in for the MPAndroidChart 3.0 library (not served on Maven Central), written from the app's callers.
package com.github.mikephil.charting.utils

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF

object Utils {
    /** [number] with [digitCount] decimals, thousands grouped when [separateThousands]: 12345.6 -> "12,346". */
    fun formatNumber(number: Float, digitCount: Int, separateThousands: Boolean): String =
        String.format(if (separateThousands) "%,.${digitCount}f" else "%.${digitCount}f", number)
}

object ColorTemplate {
    // Material design green, amber, red, blue, purple (500 tones).
    val MATERIAL_COLORS = intArrayOf(0xFF4CAF50.toInt(), 0xFFFFC107.toInt(), 0xFFF44336.toInt(), 0xFF2196F3.toInt(), 0xFF9C27B0.toInt())
}

class MPPointF(var x: Float, var y: Float)

/** The chart's drawing area in pixels, set by the chart before each draw. */
class ViewPortHandler {
    val contentRect = RectF()
}

/** Values to pixels: xChartMin at the content area's left, yChartMin at its bottom. */
class Transformer(private val viewPortHandler: ViewPortHandler) {
    private val matrix = Matrix()

    fun prepareMatrixValuePx(xChartMin: Float, deltaX: Float, deltaY: Float, yChartMin: Float) {
        val r = viewPortHandler.contentRect
        matrix.setTranslate(-xChartMin, -yChartMin)
        matrix.postScale(if (deltaX > 0f) r.width() / deltaX else 0f, if (deltaY > 0f) -r.height() / deltaY else 0f)
        matrix.postTranslate(r.left, r.bottom)
    }

    fun pathValueToPixel(path: Path) = path.transform(matrix)
}
