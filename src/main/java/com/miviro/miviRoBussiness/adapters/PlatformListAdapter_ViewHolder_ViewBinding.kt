/*
 * Fills the three view fields of a PlatformListAdapter.ViewHolder from a row view and clears them
 * again on unbind. Each id is looked up in source, and construction fails if a view is missing or
 * has the wrong type.
 */
package com.miviro.miviRoBussiness.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import com.miviro.miviRoBussiness.R

// ButterKnife finds this class by the nested holder's binary name
class `PlatformListAdapter$ViewHolder_ViewBinding`(target: PlatformListAdapter.ViewHolder, source: View) : Unbinder {
    /**
     * Non-null until unbind runs; null marks the bindings as cleared.
     */
    private var target: PlatformListAdapter.ViewHolder? = null

    init {
        this.target = target
        target.platformReviewInfoText = Utils.findRequiredViewAsType(source, R.id.platform_rating_info_text, "field 'platformReviewInfoText'", TextView::class.java)
        target.platformIcon = Utils.findRequiredViewAsType<ImageView>(source, R.id.platform_icon, "field 'platformIcon'", ImageView::class.java)
        target.platformNameText = Utils.findRequiredViewAsType<TextView>(source, R.id.location_name_text, "field 'platformNameText'", TextView::class.java)
    }

    /**
     * Only one call may succeed, because a second call finds target null and throws.
     */
    override fun unbind() {
        val target = this.target
                ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.platformReviewInfoText = null
        target.platformIcon = null
        target.platformNameText = null
    }
}
