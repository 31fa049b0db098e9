package com.miviro.miviRoBussiness.utilities

import android.graphics.Canvas
import android.graphics.Path

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Line renderer for stacked areas: a set whose fill formatter is a MyFillFormatter is filled only
 * down to the line of its boundary set, so each colour shows the band between two stacked lines.
 */
class MyLineLegendRenderer(chart: LineDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : LineChartRenderer(chart, animator, viewPortHandler) {

    override fun drawLinearFill(c: Canvas, dataSet: ILineDataSet, trans: Transformer, bounds: XBounds) {
        // Only sets whose formatter is a MyFillFormatter get the band fill; every other set keeps
        // the library's fill.
        val boundary = (dataSet.fillFormatter as? MyFillFormatter)?.boundarySet
        // With no boundary entries there is no line to close the path against, so the normal fill
        // is drawn.
        if (boundary == null || boundary.entryCount == 0) {
            super.drawLinearFill(c, dataSet, trans, bounds)
            return
        }
        // Forward along the set's own line, then back along the boundary line over the same x
        // range, and closed.
        val filled = Path()
        // Inclusive on both ends: min 2 and range 3 walk entries 2..5, the visible ones.
        for (i in bounds.min..bounds.min + bounds.range) {
            val e = dataSet.getEntryForIndex(i)
            if (i == bounds.min) filled.moveTo(e.x, e.y) else filled.lineTo(e.x, e.y)
        }
        val first = dataSet.getEntryForIndex(bounds.min).x
        val last = dataSet.getEntryForIndex(bounds.min + bounds.range).x
        // Walked last to first so the path returns right to left. Boundary points outside
        // first..last are skipped.
        for (i in boundary.entryCount - 1 downTo 0) {
            val e = boundary.getEntryForIndex(i)
            if (e.x in first..last) filled.lineTo(e.x, e.y)
        }
        filled.close()
        // Built in data values and turned into pixels once, after closing.
        trans.pathValueToPixel(filled)
        drawFilledPath(c, filled, dataSet.fillColor, dataSet.fillAlpha)
    }
}
