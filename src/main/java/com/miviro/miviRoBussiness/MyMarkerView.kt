/*
 * Marker drawn at a highlighted chart point, showing that point's value formatted with no decimal
 * digits and centred above the point.
 */
package com.miviro.miviRoBussiness

import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

/**
 * Custom implementation of the MarkerView.
 */
class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry, highlight: Highlight) {
        // Candle entries show their high value; every other entry shows its y value.
        if (e is CandleEntry) {
            tvContent.text = Utils.formatNumber(e.high, 0, true)
        } else {
            tvContent.text = Utils.formatNumber(e.y, 0, true)
        }

        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifts the marker left by half its width and up by its full height so its bottom centre
        // sits on the point; a 100 by 40 view gets (-50, -40), and width 101 also gives -50
        // through integer division.
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())

    }
}
