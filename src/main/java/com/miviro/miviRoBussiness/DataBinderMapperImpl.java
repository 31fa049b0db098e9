/*
 * Picks the data-binding class for an inflated layout. The layout id must be one of the two bound
 * layouts, and the root view's String tag must map back to that same id through LAYOUT_IDS before
 * any binding is built. The tag then chooses the class, which is how the sw600dp copy of
 * fragment_detail gets its own binding. The mapper also names the binding variables by index and
 * brings in the base adapters mapper as its dependency.
 */
package com.miviro.miviRoBussiness;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miviro.miviRoBussiness.databinding.FragmentDetailBindingImpl;
import com.miviro.miviRoBussiness.databinding.FragmentDetailBindingSw600dpImpl;
import com.miviro.miviRoBussiness.databinding.ReviewListItemBindingImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the app's two data-bound layouts to their binding classes by the tag of the layout's root
 * view, which also tells the sw600dp variant of fragment_detail from the default one.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Filled once by the static block and only read afterwards. Two tags share the fragment_detail
     * id.
     */
    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();

    private static final String[] BR_NAMES = {"_all", "viewModel"};

    static {
        LAYOUT_IDS.put("layout/review_list_item_0", R.layout.review_list_item);
        LAYOUT_IDS.put("layout/fragment_detail_0", R.layout.fragment_detail);
        LAYOUT_IDS.put("layout-sw600dp/fragment_detail_0", R.layout.fragment_detail);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.review_list_item && layoutId != R.layout.fragment_detail) return null;
        Object tag = view.getTag();
        // A missing, non-String or unknown tag maps to 0 and throws. So does a known tag of the
        // other layout, e.g. tag layout/review_list_item_0 passed with R.layout.fragment_detail.
        if (!(tag instanceof String) || getLayoutId((String) tag) != layoutId) {
            throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
        }
        if ("layout/review_list_item_0".equals(tag)) return new ReviewListItemBindingImpl(component, view);
        if ("layout/fragment_detail_0".equals(tag)) return new FragmentDetailBindingImpl(component, view);
        // Only layout-sw600dp/fragment_detail_0 gets here, because the check above lets no other
        // tag through for these two ids.
        return new FragmentDetailBindingSw600dpImpl(component, view);
    }

    // No layout of the app has a merge root, which is what this form binds
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Index 0 gives _all and 1 gives viewModel. Negative indexes, and indexes of 2 or more,
        // give null.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new base adapters mapper is made on each call.
        return Collections.<DataBinderMapper>singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
