/*
 * Holds typed references to the views of the fragment_detail layout, together with a bindable
 * ReviewDetailViewModel, and offers static inflate and bind entry points that turn a layout or an
 * existing view tree into a binding. The view fields are set once by the constructor, which a
 * subclass calls after it has located the views. The subclass implements setViewModel and the
 * rebinding that pushes the model's values into those views. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() to their deprecated counterparts, so every
 * path ends in ViewDataBinding.inflateInternal or bind with the same layout id.
 */
package com.miviro.miviRoBussiness.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miviro.miviRoBussiness.R;
import com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel;

public abstract class FragmentDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CoordinatorLayout detailCoordinatorLayout;

  @NonNull
  public final ImageView detailReviewAuthorAvatar;

  @NonNull
  public final TextView detailReviewAuthorName;

  @NonNull
  public final FrameLayout detailReviewAvatarContainer;

  @NonNull
  public final TextView detailReviewBodySnippet;

  @NonNull
  public final ImageView detailReviewImage;

  @NonNull
  public final RelativeLayout detailReviewItemContainer;

  @NonNull
  public final TextView detailReviewLocation;

  @NonNull
  public final ImageView detailReviewPlatformBadge;

  /**
   * Shown or hidden together with replyAuthorText and replyBody, depending on whether the review
   * has a response.
   */
  @NonNull
  public final ImageView detailReviewRepliedBadge;

  @NonNull
  public final TextView detailReviewTimeElapsed;

  @NonNull
  public final Toolbar detailToolbar;

  /**
   * Receives the view model's reply click listener on each rebind, or null when there is no model.
   */
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final TextView replyAuthorText;

  @NonNull
  public final TextView replyBody;

  @NonNull
  public final NestedScrollView reviewDetailScrollContainer;

  /**
   * Filled through setProgress with the model's integer rating, not through setRating.
   */
  @NonNull
  public final RatingBar reviewRating;

  /**
   * Stays null until setViewModel runs, and getViewModel returns it as stored. A null model makes
   * the subclass blank out the bound views.
   */
  @Bindable
  protected ReviewDetailViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable objects the subclass may register.
   * The view arguments must arrive already cast from the subclass's binding array, in the order of
   * the parameters.
   */
  protected FragmentDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, CoordinatorLayout detailCoordinatorLayout,
      ImageView detailReviewAuthorAvatar, TextView detailReviewAuthorName,
      FrameLayout detailReviewAvatarContainer, TextView detailReviewBodySnippet,
      ImageView detailReviewImage, RelativeLayout detailReviewItemContainer,
      TextView detailReviewLocation, ImageView detailReviewPlatformBadge,
      ImageView detailReviewRepliedBadge, TextView detailReviewTimeElapsed, Toolbar detailToolbar,
      FloatingActionButton fab, TextView replyAuthorText, TextView replyBody,
      NestedScrollView reviewDetailScrollContainer, RatingBar reviewRating) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.detailCoordinatorLayout = detailCoordinatorLayout;
    this.detailReviewAuthorAvatar = detailReviewAuthorAvatar;
    this.detailReviewAuthorName = detailReviewAuthorName;
    this.detailReviewAvatarContainer = detailReviewAvatarContainer;
    this.detailReviewBodySnippet = detailReviewBodySnippet;
    this.detailReviewImage = detailReviewImage;
    this.detailReviewItemContainer = detailReviewItemContainer;
    this.detailReviewLocation = detailReviewLocation;
    this.detailReviewPlatformBadge = detailReviewPlatformBadge;
    this.detailReviewRepliedBadge = detailReviewRepliedBadge;
    this.detailReviewTimeElapsed = detailReviewTimeElapsed;
    this.detailToolbar = detailToolbar;
    this.fab = fab;
    this.replyAuthorText = replyAuthorText;
    this.replyBody = replyBody;
    this.reviewDetailScrollContainer = reviewDetailScrollContainer;
    this.reviewRating = reviewRating;
  }

  /**
   * Implementations register the model for change notifications, store it in mViewModel and
   * schedule a rebind; null is accepted.
   */
  public abstract void setViewModel(@Nullable ReviewDetailViewModel viewModel);

  @Nullable
  public ReviewDetailViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * root supplies layout params for the inflated tree, and when attachToRoot is true the tree is
   * also added to it.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDetailBinding>inflateInternal(inflater, R.layout.fragment_detail, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDetailBinding>inflateInternal(inflater, R.layout.fragment_detail, null, false, component);
  }

  /**
   * Wraps a view tree that is already inflated instead of creating a new one.
   */
  @NonNull
  public static FragmentDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the data binding runtime which concrete binding to build for view; the
    // result is cast to this abstract type.
    return (FragmentDetailBinding)bind(component, view, R.layout.fragment_detail);
  }
}
