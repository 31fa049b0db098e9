/*
 * Points a TopReviewSourceStatsCard's topReviewSourcesChart at the CustomPieChart inside the card
 * view and drops that reference on unbind. A missing or differently typed view makes the
 * constructor throw.
 */
package com.miviro.miviRoBussiness.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife, hence the nested-class style name
public final class DashboardAdapter$TopReviewSourceStatsCard_ViewBinding implements Unbinder {

    private DashboardAdapter.TopReviewSourceStatsCard target;

    public DashboardAdapter$TopReviewSourceStatsCard_ViewBinding(DashboardAdapter.TopReviewSourceStatsCard target, View view) {
        this.target = target;
        target.topReviewSourcesChart = Utils.findRequiredViewAsType(view, R.id.top_review_sources_chart, "field 'topReviewSourcesChart'", CustomPieChart.class);
    }

    @Override
    public void unbind() {
        DashboardAdapter.TopReviewSourceStatsCard boundTarget = this.target;
        // A null target means unbind already ran, so a repeat call fails here.
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        boundTarget.topReviewSourcesChart = null;
    }
}
