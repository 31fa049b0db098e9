/*
 * Binds a ReviewDetailViewModel to the fragment_detail views in the same way as
 * FragmentDetailBindingImpl, but for a layout whose bound views sit in other array slots. The
 * floating action button takes slot 3, and the avatar, name, location, badges, time, body, rating
 * and reply views each move up by one slot; slots 0, 1, 2 and 14 to 18 are unchanged. The
 * constructor maps and casts the views and then invalidates everything. Model assignment and
 * whole-object notifications mark mDirtyFlags, and executeBindings copies the model's values into
 * the views in one pass.
 */
package com.miviro.miviRoBussiness.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miviro.miviRoBussiness.R;

public class FragmentDetailBindingSw600dpImpl extends FragmentDetailBinding {

    /**
     * Null because this layout binds no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with only an id take slots 14 to 18; the tagged, bound views occupy slots 0 to 13.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar, 14);
        sViewsWithIds.put(R.id.detail_toolbar, 15);
        sViewsWithIds.put(R.id.review_detail_scroll_container, 16);
        sViewsWithIds.put(R.id.detail_review_item_container, 17);
        sViewsWithIds.put(R.id.detail_review_avatar_container, 18);
    }
    // views
    @NonNull
    private final net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout mboundView1;

    /**
     * 19 slots cover indices 0 to 18, the largest one used by the constructor below.
     */
    public FragmentDetailBindingSw600dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentDetailBindingSw600dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow this layout's order. For example, the avatar is read from slot 4 here
        // rather than slot 3, and the button from slot 3 rather than 13, so a slot that does not
        // match the view type fails with a ClassCastException.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[14]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[15]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[3]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (androidx.core.widget.NestedScrollView) bindings[16]
            , (android.widget.RatingBar) bindings[11]
            );
        // Removes the tags through which mapBindings found each bound view.
        this.detailCoordinatorLayout.setTag(null);
        this.detailReviewAuthorAvatar.setTag(null);
        this.detailReviewAuthorName.setTag(null);
        this.detailReviewBodySnippet.setTag(null);
        this.detailReviewImage.setTag(null);
        this.detailReviewLocation.setTag(null);
        this.detailReviewPlatformBadge.setTag(null);
        this.detailReviewRepliedBadge.setTag(null);
        this.detailReviewTimeElapsed.setTag(null);
        this.fab.setTag(null);
        // The title view at slot 1 has no field in the base class, so it is kept here and receives
        // the location name.
        this.mboundView1 = (net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.replyAuthorText.setTag(null);
        this.replyBody.setTag(null);
        this.reviewRating.setTag(null);
        // Records this binding on the root view so that it can be retrieved from that view later.
        setRootTag(root);
        // Forces a first pass, so the views start in the null-model state even if setViewModel is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 rather than OR-ing clears any other bits; 0x2 alone still passes
                // the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever any bit is set, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1 is the viewModel variable
        if (1 == variableId) {
            setViewModel((com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel) variable);
        }
        else {
            // Variable ids other than 1 are reported as not set, without any exception.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel ViewModel) {
        // Moves the change listener to the new model at observable slot 0; with a null model no
        // object is observed.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the viewModel variable, id 1, changed.
        notifyPropertyChanged(1);
        // Only schedules executeBindings; the views change on the later pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 is in use, so any other localFieldId is ignored.
                return onChangeViewModel((com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel ViewModel, int fieldId) {
        // field id 0 means all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Property-level notifications return false here and leave the views untouched.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot-and-reset under the lock means that a change arriving during the pass sets
        // new bits and is applied on the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A single read of mViewModel keeps the pass consistent if the model is swapped
        // concurrently.
        com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel viewModel = mViewModel;
        // With no model every value keeps its default, so text views get null, both listeners are
        // removed, the image and reply views become GONE and the rating becomes 0.
        java.lang.String viewModelReviewerName = null;
        java.lang.String viewModelReviewResponse = null;
        java.lang.String viewModelReviewBody = null;
        java.lang.String viewModelReviewLocationName = null;
        java.lang.String viewModelAvatarImageUrl = null;
        java.lang.String viewModelReviewLocation = null;
        java.lang.String viewModelReviewTimeElapsed = null;
        java.lang.String viewModelNamePlatform = null;
        java.lang.String viewModelImageUrl = null;
        android.view.View.OnClickListener viewModelOnClickImage = null;
        boolean viewModelImageVisible = false;
        int viewModelReviewRating = 0;
        java.lang.String viewModelReviewReplyAuthorText = null;
        java.lang.String viewModelSocialPlatformImageUrl = null;
        boolean viewModelHasResponse = false;
        android.view.View.OnClickListener viewModelOnClickReply = null;
        int imageVisibility = 0;
        int responseVisibility = 0;

        // Runs when bit 0 (model) or bit 1 (full invalidation) is set; no narrower bit exists, so
        // any change rereads every getter.
        if ((dirtyFlags & 0x3L) != 0) {

            if (viewModel != null) {
                viewModelReviewerName = viewModel.getReviewerName();
                viewModelReviewResponse = viewModel.getReviewResponse();
                viewModelReviewBody = viewModel.getReviewBody();
                viewModelReviewLocationName = viewModel.getReviewLocationName();
                viewModelAvatarImageUrl = viewModel.getAvatarImageUrl();
                viewModelReviewLocation = viewModel.getReviewLocation();
                viewModelReviewTimeElapsed = viewModel.getReviewTimeElapsed();
                viewModelNamePlatform = viewModel.getNamePlatform();
                viewModelImageUrl = viewModel.getImageUrl();
                viewModelOnClickImage = viewModel.onClickImage();
                viewModelImageVisible = viewModel.isImageVisible();
                viewModelReviewRating = viewModel.getReviewRating();
                viewModelReviewReplyAuthorText = viewModel.getReviewReplyAuthorText();
                viewModelSocialPlatformImageUrl = viewModel.getSocialPlatformImageUrl();
                viewModelHasResponse = viewModel.hasResponse();
                viewModelOnClickReply = viewModel.onClickReply();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelImageVisible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelHasResponse) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

            // For example, isImageVisible() false gives GONE, which hides detailReviewImage and
            // frees its space, while true gives VISIBLE.
            imageVisibility = ((viewModelImageVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // The replied badge, reply author text and reply body all take this one value, so they
            // never show apart.
            responseVisibility = ((viewModelHasResponse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Besides the URL, the avatar loader receives the platform name and the rating;
            // without a model it gets null, null and 0.
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadAvatarImage(this.detailReviewAuthorAvatar, viewModelAvatarImageUrl, viewModelNamePlatform, viewModelReviewRating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewAuthorName, viewModelReviewerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewBodySnippet, viewModelReviewBody);
            // A null listener from a missing model removes the previous click handler.
            this.detailReviewImage.setOnClickListener(viewModelOnClickImage);
            this.detailReviewImage.setVisibility(imageVisibility);
            // The image URL is passed to the loader even when the image has just been set to GONE.
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadImage(this.detailReviewImage, viewModelImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewLocation, viewModelReviewLocation);
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadSocialPlatformImage(this.detailReviewPlatformBadge, viewModelSocialPlatformImageUrl);
            this.detailReviewRepliedBadge.setVisibility(responseVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewTimeElapsed, viewModelReviewTimeElapsed);
            // The reply listener goes to the floating action button, which in this layout sits at
            // slot 3.
            this.fab.setOnClickListener(viewModelOnClickReply);
            // The location name becomes the collapsing toolbar title, separate from the location
            // text shown in detailReviewLocation.
            this.mboundView1.setTitle(viewModelReviewLocationName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.replyAuthorText, viewModelReviewReplyAuthorText);
            this.replyAuthorText.setVisibility(responseVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.replyBody, viewModelReviewResponse);
            this.replyBody.setVisibility(responseVisibility);
            // The rating is passed as progress, so its meaning depends on the RatingBar's maximum
            // and step in the layout.
            this.reviewRating.setProgress(viewModelReviewRating);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): viewModel.imageVisible is false
        flag 3 (0x8L): viewModel.imageVisible is true
        flag 4 (0x10L): viewModel.hasResponse() is false
        flag 5 (0x20L): viewModel.hasResponse() is true
    flag mapping end*/
}
