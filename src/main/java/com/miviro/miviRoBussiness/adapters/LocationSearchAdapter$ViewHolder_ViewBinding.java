/*
 * Binds a location search row's name text and rating info text to its view holder by id, and
 * clears both on unbind. unbind throws IllegalStateException if called a second time. No listeners
 * are set, so unbind only nulls fields.
 */
package com.miviro.miviRoBussiness.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife, hence the nested-class style name
public final class LocationSearchAdapter$ViewHolder_ViewBinding implements Unbinder {

    private LocationSearchAdapter.ViewHolder target;

    public LocationSearchAdapter$ViewHolder_ViewBinding(LocationSearchAdapter.ViewHolder target, View source) {
        this.target = target;
        // Both lookups are required: a row layout that lacks either id fails here, with the quoted
        // field name.
        target.nameText = Utils.findRequiredViewAsType(source, R.id.location_name_text, "field 'nameText'", TextView.class);
        target.platformReviewInfoText = Utils.findRequiredViewAsType(source, R.id.location_rating_info_text,
                "field 'platformReviewInfoText'", TextView.class);
    }

    @Override
    public void unbind() {
        LocationSearchAdapter.ViewHolder boundTarget = this.target;
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        boundTarget.nameText = null;
        boundTarget.platformReviewInfoText = null;
    }
}
