/*
 * Implements the review list item binding: it locates the layout's 25 views, observes one object
 * (the ReviewItemViewModel) and copies its values into both the plain and the Disabled set of
 * views. Pending work is kept as bits in mDirtyFlags, where 0x1 marks a new or changed view model
 * and 0x2 a full invalidation. setViewModel, onFieldChange and invalidateAll set bits and ask for
 * a rebind. executeBindings later takes and clears the bits and writes every view in one pass.
 * Each read and write of mDirtyFlags after construction sits inside synchronized(this).
 */
package com.miviro.miviRoBussiness.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miviro.miviRoBussiness.R;

public class ReviewListItemBindingImpl extends ReviewListItemBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that carry an id but no binding expression are mapped by id to slots 21 to 24 of
        // the bindings array; for example, review_item_container ends up in bindings[21], which
        // the constructor passes as reviewItemContainer.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.review_item_container, 21);
        sViewsWithIds.put(R.id.review_avatar_container, 22);
        sViewsWithIds.put(R.id.review_item_container_disabled, 23);
        sViewsWithIds.put(R.id.review_avatar_container_disabled, 24);
    }
    /**
     * The layout's root FrameLayout from slot 0; in this class it is used only to clear its tag.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ReviewListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills a 25-element array: slot 0 is the
        // root, slots 1 to 20 come from views tagged for binding, and slots 21 to 24 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ReviewListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects, with slot 0 being the view model. Arguments
        // must follow the superclass parameter order; for the views in slots 1 to 10 the Disabled
        // twin sits ten slots later, e.g. the avatar is bindings[1] and its twin bindings[11], and
        // the rating bar is bindings[10] and its twin bindings[20].
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.FrameLayout) bindings[24]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RatingBar) bindings[10]
            , (android.widget.RatingBar) bindings[20]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[17]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // mapBindings has already found the views through their tags, so the tags are cleared;
        // setRootTag then stores this binding on the root view so it can be found from that view
        // later.
        this.mboundView0.setTag(null);
        this.reviewAuthorAvatar.setTag(null);
        this.reviewAuthorAvatarDisabled.setTag(null);
        this.reviewAuthorName.setTag(null);
        this.reviewAuthorNameDisabled.setTag(null);
        this.reviewBodySnippet.setTag(null);
        this.reviewBodySnippetDisabled.setTag(null);
        this.reviewImageThumb.setTag(null);
        this.reviewImageThumbDisabled.setTag(null);
        this.reviewLocation.setTag(null);
        this.reviewLocationDisabled.setTag(null);
        this.reviewPlatformBadge.setTag(null);
        this.reviewPlatformBadgeDisabled.setTag(null);
        this.reviewRating.setTag(null);
        this.reviewRatingDisabled.setTag(null);
        this.reviewRepliedBadge.setTag(null);
        this.reviewRepliedBadgeDisabled.setTag(null);
        this.reviewStoreName.setTag(null);
        this.reviewStoreNameDisabled.setTag(null);
        this.reviewTimeElapsed.setTag(null);
        this.reviewTimeElapsedDisabled.setTag(null);
        setRootTag(root);
        // Sets 0x2 and schedules a first executeBindings, so all views are filled even if no view
        // model is ever set: null text, rating 0, and the thumbnail and replied badge GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment is enough: 0x2 alone passes the 0x3 test in executeBindings,
                // so any 0x1 it overwrites is still covered.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, whichever change set it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the viewModel variable
        if (1 == variableId) {
            // A value of another type fails this cast with ClassCastException rather than
            // returning false; null is accepted and clears the view model.
            setViewModel((com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller that this layout has no variable with that id.
            return variableSet;
    }

    public void setViewModel(@Nullable com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel ViewModel) {
        // Moves change tracking in slot 0 from the previous view model to the new one; with null,
        // nothing is observed afterwards.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces the change of the viewModel property (id 1) to observers of this binding; the
        // rebind is only requested here and runs later through executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 is observed; a change reported for any other slot returns false and
                // triggers no rebind.
                return onChangeViewModel((com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel ViewModel, int fieldId) {
        // 0 means every property of the view model changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // A change reported for a single property id is ignored, so only a whole-object
        // notification (id 0) refreshes the views.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset under the lock, so bits set by another change while the
        // views are being written are kept for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when viewModel is null, since the reads below
        // are then skipped.
        java.lang.String viewModelReviewerName = null;
        com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel viewModel = mViewModel;
        android.view.View.OnClickListener viewModelOnClickImageThumb = null;
        java.lang.String viewModelNamePlatform = null;
        java.lang.String viewModelThumbUrl = null;
        java.lang.String viewModelReviewBody = null;
        java.lang.String viewModelSocialPlatformImageUrl = null;
        boolean viewModelIsImageThumbVisible = false;
        int viewModelReviewRating = 0;
        java.lang.String viewModelReviewLocationName = null;
        java.lang.String viewModelReviewTimeElapsed = null;
        boolean viewModelHasResponse = false;
        java.lang.String viewModelAvatarImageUrl = null;
        java.lang.String viewModelReviewLocation = null;

        // 0x3 covers both reasons to rebind: a view-model change (0x1) or a full invalidation
        // (0x2).
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.reviewerName
                    viewModelReviewerName = viewModel.getReviewerName();
                    // read viewModel.reviewBody
                    viewModelReviewBody = viewModel.getReviewBody();
                    // read viewModel.avatarImageUrl
                    viewModelAvatarImageUrl = viewModel.getAvatarImageUrl();
                    // read viewModel.reviewLocation
                    viewModelReviewLocation = viewModel.getReviewLocation();
                    // read viewModel.reviewLocationName
                    viewModelReviewLocationName = viewModel.getReviewLocationName();
                    // read viewModel.reviewTimeElapsed
                    viewModelReviewTimeElapsed = viewModel.getReviewTimeElapsed();
                    // read viewModel.namePlatform
                    viewModelNamePlatform = viewModel.getNamePlatform();
                    // read viewModel.onClickImageThumb
                    viewModelOnClickImageThumb = viewModel.onClickImageThumb();
                    // read viewModel.reviewRating
                    viewModelReviewRating = viewModel.getReviewRating();
                    // read viewModel.isImageThumbVisible
                    viewModelIsImageThumbVisible = viewModel.isImageThumbVisible();
                    // read viewModel.socialPlatformImageUrl
                    viewModelSocialPlatformImageUrl = viewModel.getSocialPlatformImageUrl();
                    // read viewModel.hasResponse
                    viewModelHasResponse = viewModel.hasResponse();
                    // read viewModel.thumbUrl
                    viewModelThumbUrl = viewModel.getThumbUrl();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelIsImageThumbVisible) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelHasResponse) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // There are no per-property bits, so any rebind rewrites every view in both sets with the
        // same values, whether or not they changed.
        if ((dirtyFlags & 0x3L) != 0) {

            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadAvatarImage(this.reviewAuthorAvatar, viewModelAvatarImageUrl, viewModelNamePlatform, viewModelReviewRating);
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadAvatarImage(this.reviewAuthorAvatarDisabled, viewModelAvatarImageUrl, viewModelNamePlatform, viewModelReviewRating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewAuthorName, viewModelReviewerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewAuthorNameDisabled, viewModelReviewerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewBodySnippet, viewModelReviewBody);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewBodySnippetDisabled, viewModelReviewBody);
            this.reviewImageThumb.setOnClickListener(viewModelOnClickImageThumb);
            // GONE rather than INVISIBLE, so a hidden thumbnail takes no space in the row; its
            // click listener is set even while it is hidden.
            this.reviewImageThumb.setVisibility(viewModelIsImageThumbVisible ? android.view.View.VISIBLE : android.view.View.GONE);
            com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel.loadThumbImage(this.reviewImageThumb, viewModelThumbUrl);
            this.reviewImageThumbDisabled.setOnClickListener(viewModelOnClickImageThumb);
            this.reviewImageThumbDisabled.setVisibility(viewModelIsImageThumbVisible ? android.view.View.VISIBLE : android.view.View.GONE);
            com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel.loadThumbImage(this.reviewImageThumbDisabled, viewModelThumbUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewLocation, viewModelReviewLocation);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewLocationDisabled, viewModelReviewLocation);
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadSocialPlatformImage(this.reviewPlatformBadge, viewModelSocialPlatformImageUrl);
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadSocialPlatformImage(this.reviewPlatformBadgeDisabled, viewModelSocialPlatformImageUrl);
            // The rating is applied as the bar's progress, not through setRating, so the stars
            // shown for a value depend on the bar's max and numStars from the layout; a null view
            // model gives 0.
            this.reviewRating.setProgress(viewModelReviewRating);
            this.reviewRatingDisabled.setProgress(viewModelReviewRating);
            // The replied badge follows hasResponse; false, or a null view model, removes it from
            // the layout with GONE.
            this.reviewRepliedBadge.setVisibility(viewModelHasResponse ? android.view.View.VISIBLE : android.view.View.GONE);
            this.reviewRepliedBadgeDisabled.setVisibility(viewModelHasResponse ? android.view.View.VISIBLE : android.view.View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewStoreName, viewModelReviewLocationName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewStoreNameDisabled, viewModelReviewLocationName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewTimeElapsed, viewModelReviewTimeElapsed);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reviewTimeElapsedDisabled, viewModelReviewTimeElapsed);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
