package com.miviro.miviRoBussiness.utilities

import android.graphics.Path

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Line renderer for stacked areas: a set whose fill formatter is a MyFillFormatter is filled only
 * down to the line of its boundary set, so each colour shows the band between two stacked lines.
 */
class MyLineLegendRenderer(chart: LineDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : LineChartRenderer(chart, animator, viewPortHandler) {

    override fun generateFilledPath(dataSet: ILineDataSet, outputPath: Path) {
        val boundary = (dataSet.fillFormatter as? MyFillFormatter)?.boundarySet
        if (boundary == null || boundary.entryCount == 0) {
            super.generateFilledPath(dataSet, outputPath)
            return
        }
        // Forward along the set's own line, then back along the boundary line, and closed.
        lineThrough(outputPath, dataSet)
        for (i in boundary.entryCount - 1 downTo 0) {
            val e = boundary.getEntryForIndex(i)
            outputPath.lineTo(pixelX(e.x), pixelY(e.y))
        }
        outputPath.close()
    }
}
