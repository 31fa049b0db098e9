/*
 * Wires an OverallStatsCard holder to the average and total rating TextViews in its inflated card
 * view, and unbind clears them again. Utils.findRequiredViewAsType throws if either id is missing
 * or is not a TextView.
 */
package com.miviro.miviRoBussiness.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife, hence the nested-class style name
public final class DashboardAdapter$OverallStatsCard_ViewBinding implements Unbinder {

    /**
     * The holder whose fields this binding fills; it is null once unbind has run.
     */
    private DashboardAdapter.OverallStatsCard target;

    public DashboardAdapter$OverallStatsCard_ViewBinding(DashboardAdapter.OverallStatsCard target, View view) {
        this.target = target;
        target.averageRatingsText = Utils.findRequiredViewAsType(view, R.id.average_ratings_text,
                "field 'averageRatingsText'", TextView.class);
        target.totalRatingsText = Utils.findRequiredViewAsType(view, R.id.total_ratings_text,
                "field 'totalRatingsText'", TextView.class);
    }

    @Override
    public void unbind() {
        DashboardAdapter.OverallStatsCard boundTarget = this.target;
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling target marks the binding as cleared, so a second unbind hits the check above and
        // throws.
        this.target = null;
        boundTarget.averageRatingsText = null;
        boundTarget.totalRatingsText = null;
    }
}
