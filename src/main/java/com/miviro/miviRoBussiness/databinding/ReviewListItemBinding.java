/*
 * Defines the typed binding for the review_list_item layout: a public field for each view, with
 * every view present twice, once plainly named and once with a Disabled suffix, plus the bound
 * ReviewItemViewModel. A subclass supplies setViewModel and the work of copying view-model values
 * into the views. The static inflate methods build an instance by inflating review_list_item, and
 * the bind methods wrap a view that was already inflated from it. Both use DataBindingUtil's
 * default component unless one is passed. Callers obtain a binding from one of these, then set the
 * view model to fill the views.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miviro.miviRoBussiness.R;
import com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel;

public abstract class ReviewListItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView reviewAuthorAvatar;

  @NonNull
  public final ImageView reviewAuthorAvatarDisabled;

  @NonNull
  public final TextView reviewAuthorName;

  @NonNull
  public final TextView reviewAuthorNameDisabled;

  @NonNull
  public final FrameLayout reviewAvatarContainer;

  @NonNull
  public final FrameLayout reviewAvatarContainerDisabled;

  @NonNull
  public final TextView reviewBodySnippet;

  @NonNull
  public final TextView reviewBodySnippetDisabled;

  @NonNull
  public final ImageView reviewImageThumb;

  @NonNull
  public final ImageView reviewImageThumbDisabled;

  @NonNull
  public final RelativeLayout reviewItemContainer;

  @NonNull
  public final RelativeLayout reviewItemContainerDisabled;

  @NonNull
  public final TextView reviewLocation;

  @NonNull
  public final TextView reviewLocationDisabled;

  @NonNull
  public final ImageView reviewPlatformBadge;

  @NonNull
  public final ImageView reviewPlatformBadgeDisabled;

  @NonNull
  public final RatingBar reviewRating;

  @NonNull
  public final RatingBar reviewRatingDisabled;

  @NonNull
  public final ImageView reviewRepliedBadge;

  @NonNull
  public final ImageView reviewRepliedBadgeDisabled;

  @NonNull
  public final TextView reviewStoreName;

  @NonNull
  public final TextView reviewStoreNameDisabled;

  @NonNull
  public final TextView reviewTimeElapsed;

  @NonNull
  public final TextView reviewTimeElapsedDisabled;

  @Bindable
  protected ReviewItemViewModel mViewModel;

  /**
   * Receives the views in the same order as the fields; _localFieldCount is the number of observed
   * objects the subclass tracks, passed on to ViewDataBinding, which keeps one observer slot per
   * tracked object.
   */
  protected ReviewListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView reviewAuthorAvatar, ImageView reviewAuthorAvatarDisabled,
      TextView reviewAuthorName, TextView reviewAuthorNameDisabled,
      FrameLayout reviewAvatarContainer, FrameLayout reviewAvatarContainerDisabled,
      TextView reviewBodySnippet, TextView reviewBodySnippetDisabled,
      ImageView reviewImageThumb, ImageView reviewImageThumbDisabled,
      RelativeLayout reviewItemContainer, RelativeLayout reviewItemContainerDisabled,
      TextView reviewLocation, TextView reviewLocationDisabled, ImageView reviewPlatformBadge,
      ImageView reviewPlatformBadgeDisabled, RatingBar reviewRating, RatingBar reviewRatingDisabled,
      ImageView reviewRepliedBadge, ImageView reviewRepliedBadgeDisabled,
      TextView reviewStoreName, TextView reviewStoreNameDisabled, TextView reviewTimeElapsed,
      TextView reviewTimeElapsedDisabled) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reviewAuthorAvatar = reviewAuthorAvatar;
    this.reviewAuthorAvatarDisabled = reviewAuthorAvatarDisabled;
    this.reviewAuthorName = reviewAuthorName;
    this.reviewAuthorNameDisabled = reviewAuthorNameDisabled;
    this.reviewAvatarContainer = reviewAvatarContainer;
    this.reviewAvatarContainerDisabled = reviewAvatarContainerDisabled;
    this.reviewBodySnippet = reviewBodySnippet;
    this.reviewBodySnippetDisabled = reviewBodySnippetDisabled;
    this.reviewImageThumb = reviewImageThumb;
    this.reviewImageThumbDisabled = reviewImageThumbDisabled;
    this.reviewItemContainer = reviewItemContainer;
    this.reviewItemContainerDisabled = reviewItemContainerDisabled;
    this.reviewLocation = reviewLocation;
    this.reviewLocationDisabled = reviewLocationDisabled;
    this.reviewPlatformBadge = reviewPlatformBadge;
    this.reviewPlatformBadgeDisabled = reviewPlatformBadgeDisabled;
    this.reviewRating = reviewRating;
    this.reviewRatingDisabled = reviewRatingDisabled;
    this.reviewRepliedBadge = reviewRepliedBadge;
    this.reviewRepliedBadgeDisabled = reviewRepliedBadgeDisabled;
    this.reviewStoreName = reviewStoreName;
    this.reviewStoreNameDisabled = reviewStoreNameDisabled;
    this.reviewTimeElapsed = reviewTimeElapsed;
    this.reviewTimeElapsedDisabled = reviewTimeElapsedDisabled;
  }

  public abstract void setViewModel(@Nullable ReviewItemViewModel viewModel);

  @Nullable
  public ReviewItemViewModel getViewModel() {
    // Returns null until setViewModel has been called, or after it was last called with null.
    return mViewModel;
  }

  @NonNull
  public static ReviewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component; root is the intended parent, and the inflated view
    // is added to it only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReviewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.review_list_item and returns its binding; the type
    // argument fixes the result type, so this layout id and this class must stay paired.
    return ViewDataBinding.<ReviewListItemBinding>inflateInternal(inflater, R.layout.review_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ReviewListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, through the component overload below, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ReviewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root is unattached, and the caller
    // must add it to a view hierarchy itself.
    return ViewDataBinding.<ReviewListItemBinding>inflateInternal(inflater, R.layout.review_list_item, null, false, component);
  }

  public static ReviewListItemBinding bind(@NonNull View view) {
    // Wraps a view that was already inflated from review_list_item, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ReviewListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The lookup is keyed by R.layout.review_list_item, so view should be the root of that layout
    // for the cast to this type to hold.
    return (ReviewListItemBinding)bind(component, view, R.layout.review_list_item);
  }
}
