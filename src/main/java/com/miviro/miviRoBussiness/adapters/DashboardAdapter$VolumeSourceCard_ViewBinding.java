/*
 * Connects a VolumeSourceCard's chart field to the LineChart in the card layout and releases it on
 * unbind, so the holder no longer refers to the chart. The lookup throws if no LineChart has that
 * id.
 */
package com.miviro.miviRoBussiness.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife, hence the nested-class style name
public final class DashboardAdapter$VolumeSourceCard_ViewBinding implements Unbinder {

    private DashboardAdapter.VolumeSourceCard target;

    public DashboardAdapter$VolumeSourceCard_ViewBinding(DashboardAdapter.VolumeSourceCard target, View view) {
        this.target = target;
        target.chart = Utils.findRequiredViewAsType(view, R.id.volumeChart, "field 'chart'", LineChart.class);
    }

    @Override
    public void unbind() {
        DashboardAdapter.VolumeSourceCard boundTarget = this.target;
        // The null target marks a finished unbind, so repeating it throws.
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        boundTarget.chart = null;
    }
}
