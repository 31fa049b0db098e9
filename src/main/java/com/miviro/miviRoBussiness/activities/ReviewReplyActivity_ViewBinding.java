/*
 * Looks up the review reply screen's rating bar, reviewer and store texts, response field,
 * suggestion texts and container by id, assigns each to the activity's field, and hooks the send
 * button to onSendReplyClick. unbind reverses this: it clears every field set here and removes the
 * one listener. A second unbind throws IllegalStateException, because the first nulls target
 * before anything else.
 */
package com.miviro.miviRoBussiness.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miviro.miviRoBussiness.R;

// Looked up by name by ButterKnife. The click handler is a Kotlin internal function, whose JVM
// name carries the module name ($miviRoBussiness, the artifactId).
public final class ReviewReplyActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind. unbind uses its null value as the already-cleared
     * mark.
     */
    private ReviewReplyActivity target;

    /**
     * The send button, kept so unbind can detach its listener.
     */
    private View viewSendReply;

    public ReviewReplyActivity_ViewBinding(final ReviewReplyActivity target, View source) {
        this.target = target;
        View view;
        // findRequiredViewAsType looks up and casts in one step. A missing id, or a view of
        // another class, fails with an exception that quotes the field description.
        target.mReviewRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mReviewRatingBar'", RatingBar.class);
        target.mReviewerImage = Utils.findRequiredViewAsType(source, R.id.imageFaceReviewList, "field 'mReviewerImage'", ImageView.class);
        target.mReviewBodyText = Utils.findRequiredViewAsType(source, R.id.bodyReviewList, "field 'mReviewBodyText'", TextView.class);
        target.mReviewerName = Utils.findRequiredViewAsType(source, R.id.nameReviewList, "field 'mReviewerName'", TextView.class);
        target.mReviewStoreNameText = Utils.findRequiredViewAsType(source, R.id.storeNameReviewList,
                "field 'mReviewStoreNameText'", TextView.class);
        target.mReviewTimeEllapsedText = Utils.findRequiredViewAsType(source, R.id.timeEllapsedReviewList,
                "field 'mReviewTimeEllapsedText'", TextView.class);
        target.mReviewStorePlaceText = Utils.findRequiredViewAsType(source, R.id.storePlaceReviewList,
                "field 'mReviewStorePlaceText'", TextView.class);
        target.mResponseText = Utils.findRequiredViewAsType(source, R.id.review_reply_response, "field 'mResponseText'", TextView.class);
        target.mPositiveReviewResponseSuggestion = Utils.findRequiredViewAsType(source, R.id.positive_review_suggestion,
                "field 'mPositiveReviewResponseSuggestion'", TextView.class);
        target.mNegativeReviewResponseSuggestion = Utils.findRequiredViewAsType(source, R.id.negative_review_suggestion,
                "field 'mNegativeReviewResponseSuggestion'", TextView.class);
        // Looked up as a plain View first because the send button is both a field and a click
        // target. The description names both, for the error message.
        view = Utils.findRequiredView(source, R.id.send_reply, "field 'mSendButton' and method 'onSendReplyClick'");
        target.mSendButton = Utils.castView(view, R.id.send_reply, "field 'mSendButton'", ImageView.class);
        viewSendReply = view;
        // Debounced click. The anonymous listener captures the final target parameter, so it holds
        // the activity until unbind detaches it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendReplyClick$miviRoBussiness();
            }
        });
        // textView4 is the layout's id for the suggested responses label.
        target.mSuggestedResponsesLabel = Utils.findRequiredViewAsType(source, R.id.textView4,
                "field 'mSuggestedResponsesLabel'", TextView.class);
        target.mSuggestionsContainer = Utils.findRequiredViewAsType(source, R.id.suggestions_container,
                "field 'mSuggestionsContainer'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        ReviewReplyActivity boundTarget = this.target;
        if (boundTarget == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so any later unbind call fails the check above.
        this.target = null;
        boundTarget.mReviewRatingBar = null;
        boundTarget.mReviewerImage = null;
        boundTarget.mReviewBodyText = null;
        boundTarget.mReviewerName = null;
        boundTarget.mReviewStoreNameText = null;
        boundTarget.mReviewTimeEllapsedText = null;
        boundTarget.mReviewStorePlaceText = null;
        boundTarget.mResponseText = null;
        boundTarget.mPositiveReviewResponseSuggestion = null;
        boundTarget.mNegativeReviewResponseSuggestion = null;
        boundTarget.mSendButton = null;
        boundTarget.mSuggestedResponsesLabel = null;
        boundTarget.mSuggestionsContainer = null;

        // viewSendReply is always set in the constructor, so it is non-null on the first unbind.
        viewSendReply.setOnClickListener(null);
        viewSendReply = null;
    }
}
