/*
 * Binds a ReviewDetailViewModel to the views of the fragment_detail layout. The constructor
 * locates every view through mapBindings into a 19-slot array, hands the typed views to
 * FragmentDetailBinding and marks everything dirty. setViewModel and whole-object change
 * notifications from the model set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the object lock, reads every value from the model, and writes
 * text, images, listeners, visibility and rating into the views. Any dirty state refreshes all
 * views at once, because a single mask covers both a model change and full invalidation.
 */
package com.miviro.miviRoBussiness.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miviro.miviRoBussiness.R;

public class FragmentDetailBindingImpl extends FragmentDetailBinding {

    /**
     * No included layouts are bound, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids to array slots for views that are referenced only by id. Slots 14 to 18 follow
     * slots 0 to 13, which hold the views carrying bound expressions.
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
     * The array size of 19 must cover every index used below; the highest index is 18.
     */
    public FragmentDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, used only by the view model at slot 0. Each
        // array index is cast to the view type the base constructor expects at that position, so
        // moving a view in the layout means changing its index here.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[14]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[15]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[16]
            , (android.widget.RatingBar) bindings[10]
            );
        // Clearing the tags removes the markers that mapBindings used to find these views.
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
        // The multi-line CollapsingToolbarLayout at slot 1 is kept only in this class, because the
        // base class has no field for it. It receives the location name as its title.
        this.mboundView1 = (net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.replyAuthorText.setTag(null);
        this.replyBody.setTag(null);
        this.reviewRating.setTag(null);
        // Stores this binding on the root view, so the binding can be looked up again from that
        // view.
        setRootTag(root);
        // Ensures the first executeBindings fills the views even if no model is ever set, leaving
        // them in their null-model state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every bit with 0x2, the invalidate-all bit, which the 0x3 mask in
                // executeBindings treats the same as a model change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones starting value of mDirtyFlags.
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
            // Only id 1 is recognised; any other id returns false, so the caller can tell that the
            // variable does not belong to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel ViewModel) {
        // Registers the new model in observable slot 0, so its notifications reach onFieldChange
        // with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Announces property id 1, the viewModel variable, to observers of this binding before the
        // rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered observable; any other slot falls through and
                // returns false.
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
        // A notification for one specific property reaches this line and causes no rebind. Such a
        // change shows only after a whole-object change, setViewModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step means that changes arriving while the
        // views are written set fresh bits and schedule another pass, instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so the whole pass works on one object even if
        // setViewModel runs meanwhile.
        com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel viewModel = mViewModel;
        // These defaults remain when the model is null: null texts, URLs and listeners, false
        // flags that become GONE, and a rating of 0.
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

        // 0x3 combines bit 0 (model set or changed) and bit 1 (invalidateAll); either bit alone
        // triggers the full read and write.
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

            // For example, isImageVisible() true gives VISIBLE for the review image, while false
            // or a null model gives GONE, so the image takes no space.
            imageVisibility = ((viewModelImageVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // One hasResponse() result drives three views, the replied badge, the reply author
            // text and the reply body, so they appear and disappear together.
            responseVisibility = ((viewModelHasResponse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The avatar loader receives the platform name and the rating along with the URL, and
            // with no model it gets nulls and 0.
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadAvatarImage(this.detailReviewAuthorAvatar, viewModelAvatarImageUrl, viewModelNamePlatform, viewModelReviewRating);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewAuthorName, viewModelReviewerName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewBodySnippet, viewModelReviewBody);
            // A null listener removes the click handler of a previous model.
            this.detailReviewImage.setOnClickListener(viewModelOnClickImage);
            this.detailReviewImage.setVisibility(imageVisibility);
            // The image loader is called whatever the visibility is, after the visibility has been
            // applied.
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadImage(this.detailReviewImage, viewModelImageUrl);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewLocation, viewModelReviewLocation);
            com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel.loadSocialPlatformImage(this.detailReviewPlatformBadge, viewModelSocialPlatformImageUrl);
            this.detailReviewRepliedBadge.setVisibility(responseVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailReviewTimeElapsed, viewModelReviewTimeElapsed);
            this.fab.setOnClickListener(viewModelOnClickReply);
            // The location name becomes the collapsing toolbar title, while getReviewLocation
            // fills detailReviewLocation.
            this.mboundView1.setTitle(viewModelReviewLocationName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.replyAuthorText, viewModelReviewReplyAuthorText);
            this.replyAuthorText.setVisibility(responseVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.replyBody, viewModelReviewResponse);
            this.replyBody.setVisibility(responseVisibility);
            // The rating is applied as raw progress, so what it shows depends on the RatingBar's
            // maximum and step.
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
