package com.miviro.miviRoBussiness.adapters

import android.content.Context
import android.util.AttributeSet

import com.github.mikephil.charting.charts.PieChart

/**
 * Pie chart of the dashboard's pie cards. The cards build their own legend rows
 * (DashboardAdapter.initCustomLegend), so the chart's own legend is off.
 */
class CustomPieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PieChart(context, attrs) {

    /**
     * Set in init, so every constructor, the XML ones included, gives a chart without the built-in
     * legend.
     */
    init {
        legend.isEnabled = false
    }
}
