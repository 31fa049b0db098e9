/*
 * Sets a PlatformStatsCard's platformsList to the RecyclerView found in the card view, and clears
 * it on unbind. The lookup fails when that id is absent or holds another view type.
 */
package com.miviro.miviRoBussiness.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife, hence the nested-class style name
public final class DashboardAdapter$PlatformStatsCard_ViewBinding implements Unbinder {

    private DashboardAdapter.PlatformStatsCard target;

    public DashboardAdapter$PlatformStatsCard_ViewBinding(DashboardAdapter.PlatformStatsCard target, View view) {
        this.target = target;
        target.platformsList = Utils.findRequiredViewAsType(view, R.id.platforms_recyclerview, "field 'platformsList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DashboardAdapter.PlatformStatsCard boundTarget = this.target;
        // Only one unbind is allowed: the first call nulls target, so a repeated call throws here.
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        boundTarget.platformsList = null;
    }
}
