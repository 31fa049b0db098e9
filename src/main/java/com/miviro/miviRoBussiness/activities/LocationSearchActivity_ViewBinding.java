/*
 * Wires the location search screen's views into its fields by id and hooks the close and clear
 * buttons to their handlers. unbind undoes both. unbind can run only once: it nulls target first,
 * so a second call throws IllegalStateException.
 */
package com.miviro.miviRoBussiness.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife. The click handlers are Kotlin internal functions, whose JVM
// names carry the module name ($miviRoBussiness, the artifactId).
public final class LocationSearchActivity_ViewBinding implements Unbinder {

    private LocationSearchActivity target;

    /**
     * Kept only so unbind can remove the click listener. viewClearSearch has the same role.
     */
    private View viewCloseSearch;

    private View viewClearSearch;

    public LocationSearchActivity_ViewBinding(final LocationSearchActivity target, View source) {
        this.target = target;
        View view;
        // Each required lookup throws an exception naming the quoted field when the id is absent
        // from source or the view has another type.
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'frameLayout'", FrameLayout.class);
        // Found untyped first because the same view serves both as the field and as the click
        // target. castView then checks that it is an ImageView.
        view = Utils.findRequiredView(source, R.id.close_search_button, "field 'mExitSearch' and method 'closeSearchClick'");
        target.mExitSearch = Utils.castView(view, R.id.close_search_button, "field 'mExitSearch'", ImageView.class);
        viewCloseSearch = view;
        // Debounced, so a quick double tap runs closeSearchClick once. The listener calls the
        // constructor's target, not the field, so it keeps working until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeSearchClick$miviRoBussiness();
            }
        });
        target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.location_search_edit_text,
                "field 'mSearchEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.clear_search_button, "field 'mClearSearch' and method 'clearSearchClick'");
        target.mClearSearch = Utils.castView(view, R.id.clear_search_button, "field 'mClearSearch'", ImageView.class);
        viewClearSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearSearchClick$miviRoBussiness();
            }
        });
        target.mResultsList = Utils.findRequiredViewAsType(source, R.id.search_results_recycler_view,
                "field 'mResultsList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        LocationSearchActivity boundTarget = this.target;
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        boundTarget.frameLayout = null;
        boundTarget.mExitSearch = null;
        boundTarget.mSearchEditText = null;
        boundTarget.mClearSearch = null;
        boundTarget.mResultsList = null;

        // Listeners are removed as well as fields, since each one holds the activity through
        // target.
        viewCloseSearch.setOnClickListener(null);
        viewCloseSearch = null;
        viewClearSearch.setOnClickListener(null);
        viewClearSearch = null;
    }
}
