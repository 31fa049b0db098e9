/*
 * Shows one review stored in Realm, found by the "review_id" extra of the launching intent, and
 * lets the user type and send a reply to it. onCreate reads the review, cancels its notification,
 * sets up the toolbar and calls setupViews. setupViews fills the review views and wires a text
 * watcher and a bottom sheet of suggested replies, whose visibility follows the rating. The send
 * button's clickable flag, toggled by the watcher, gates onSendReplyClick, which posts the reply
 * through the UserApi made in onStart. The result listener closes the screen only on a successful
 * response, and the Realm instance opened in onCreate stays open until onDestroy.
 */
package com.miviro.miviRoBussiness.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.widget.NestedScrollView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.services.FirebaseReceiver
import com.miviro.miviRoBussiness.utilities.CircleTransform
import com.miviro.miviRoBussiness.utilities.Utils
import com.squareup.picasso.Picasso

import io.realm.Realm

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException

class ReviewReplyActivity : AppCompatActivity() {
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var realm: Realm
    /**
     * Set from Realm in onCreate and stays null when no review has the given id; setupViews runs
     * only when it is not null.
     */
    private var mReview: Review? = null

    @BindView(R.id.ratingBar)
    lateinit var mReviewRatingBar: RatingBar

    @BindView(R.id.imageFaceReviewList)
    lateinit var mReviewerImage: ImageView

    @BindView(R.id.bodyReviewList)
    lateinit var mReviewBodyText: TextView

    @BindView(R.id.nameReviewList)
    lateinit var mReviewerName: TextView

    @BindView(R.id.storeNameReviewList)
    lateinit var mReviewStoreNameText: TextView

    @BindView(R.id.timeEllapsedReviewList)
    lateinit var mReviewTimeEllapsedText: TextView

    @BindView(R.id.storePlaceReviewList)
    lateinit var mReviewStorePlaceText: TextView

    @BindView(R.id.review_reply_response)
    lateinit var mResponseText: TextView

    @BindView(R.id.positive_review_suggestion)
    lateinit var mPositiveReviewResponseSuggestion: TextView

    @BindView(R.id.negative_review_suggestion)
    lateinit var mNegativeReviewResponseSuggestion: TextView

    @BindView(R.id.send_reply)
    lateinit var mSendButton: ImageView

    @BindView(R.id.textView4)
    lateinit var mSuggestedResponsesLabel: TextView

    @BindView(R.id.suggestions_container)
    lateinit var mSuggestionsContainer: NestedScrollView

    /**
     * Assigned in setupViews; the watcher, callback and click listeners that use it with !! run
     * only after setupViews has set it.
     */
    private var mBottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Created in onStart, so it exists before the user can tap send.
     */
    lateinit var userApiManager: UserApi


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_reply)
        ButterKnife.bind(this)
        // Send starts disabled; the text watcher enables it once the response field holds text,
        // and onSendReplyClick checks this flag.
        mSendButton.isClickable = false
        realm = Realm.getDefaultInstance()
        val idReview = if (intent != null) intent.getStringExtra("review_id") else ""
        // findFirst returns null when no stored Review matches the id.
        mReview = realm.where(Review::class.java).equalTo("idReview", idReview).findFirst()
        val notificationManager = NotificationManagerCompat.from(this)
        // The notification for this review uses the id FirebaseReceiver gives it
        notificationManager.cancel(FirebaseReceiver.notificationId(mReview?.timeReview!!))
        mProgressDialog = ProgressDialog(this)
        // statusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.grey_500)
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_exit_compose))
        // The title uses the reviewer's full name; with no review it is left blank.
        if (supportActionBar != null && mReview != null) {
            supportActionBar!!.title = "Respond to " + mReview!!.nameReviewer!!
        } else if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }
        if (mReview != null) {
            setupViews(mReview!!)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only replaces what getIntent returns; the shown review was read in onCreate and is not
        // reloaded here.
        setIntent(intent)
    }

    private fun setupViews(review: Review) {
        Picasso.get()
            .load(review.imageReviewer).placeholder(R.drawable.placeholder)
            .transform(CircleTransform())
            .resize(48, 48)
            .into(mReviewerImage)
        mReviewerName.text = review.nameReviewer
        mReviewBodyText.text = review.reviewBody
        // The stored rating is used directly as the bar's progress value.
        mReviewRatingBar.progress = review.rating
        mReviewRatingBar.isClickable = false
        mReviewStoreNameText.text = review.nameLocation
        mReviewStorePlaceText.text = review.placeLocation
        mReviewTimeEllapsedText.text = Utils.getTimeElapsedFromShort(review.timeReview, this)
        mResponseText.hint = "How would you like to respond to " + mReview!!.nameReviewer + "?"
        mResponseText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // With text, send is enabled and the suggestions are hidden. When the field is
            // emptied, send is disabled and the rating-based suggestions are reapplied. The peek
            // height is also restored to the label height before collapsing, because hiding set it
            // to 0 in onStateChanged.
            override fun afterTextChanged(editable: Editable) {
                if (!TextUtils.isEmpty(editable)) {
                    mSendButton.setImageResource(R.drawable.ic_send_request_enabled)
                    mSendButton.isClickable = true
                    mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                } else {
                    mSendButton.setImageResource(R.drawable.ic_send_request_disabled)
                    mSendButton.isClickable = false
                    showNeededSuggestions(review)
                    mBottomSheetBehavior!!.peekHeight = mSuggestedResponsesLabel.height
                    mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })
        mBottomSheetBehavior = BottomSheetBehavior.from(mSuggestionsContainer)
        // Deferred until after layout, since the label's height is 0 before it has been measured.
        mSuggestedResponsesLabel.post(object : Runnable {
            override fun run() {
                mBottomSheetBehavior!!.peekHeight = mSuggestedResponsesLabel.height
            }
        })
        mBottomSheetBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // A hidden sheet gets no peek strip; the watcher sets the peek height back
                    // when the field is cleared.
                    mBottomSheetBehavior!!.peekHeight = 0
                }
            }
        })
        // After 500 ms the sheet opens fully, so the suggestions are shown when the screen
        // appears.
        Handler().postDelayed({
            mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }, 500)
        // One listener serves both suggestion views. It appends the tapped text to whatever is
        // already typed, which fires the watcher and enables send, then hides the sheet.
        val responseSuggestionBehavior = object: View.OnClickListener {
            override fun onClick(v: View?) {
                val view = v as TextView
                mResponseText.append(view.text.toString())
                mBottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            }

        }
        // Applied once here and again each time the response field becomes empty.
        showNeededSuggestions(review)
        mNegativeReviewResponseSuggestion.setOnClickListener(responseSuggestionBehavior)
        mPositiveReviewResponseSuggestion.setOnClickListener(responseSuggestionBehavior)
        // Suggestions address the reviewer by the first word of the name
        mPositiveReviewResponseSuggestion.text = String.format(getText(R.string.positive_review_response).toString(),
            review.nameReviewer!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
        // Splitting on single spaces with trailing empty pieces dropped means a one-word name is
        // used whole.
        mNegativeReviewResponseSuggestion.text = String.format(getText(R.string.negative_review_response).toString(),
            review.nameReviewer!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
    }

    /**
     * Rating below 3 shows only the negative suggestion, exactly 3 shows both, above 3 shows only
     * the positive one; for example, rating 4 hides the negative view.
     */
    private fun showNeededSuggestions(review: Review) {
        if (review.rating < 3) {
            mPositiveReviewResponseSuggestion.visibility = View.GONE
            mNegativeReviewResponseSuggestion.visibility = View.VISIBLE
        } else if (review.rating == 3) {
            mPositiveReviewResponseSuggestion.visibility = View.VISIBLE
            mNegativeReviewResponseSuggestion.visibility = View.VISIBLE
        } else if (review.rating > 3) {
            mPositiveReviewResponseSuggestion.visibility = View.VISIBLE
            mNegativeReviewResponseSuggestion.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is the up button, shown with the exit icon; it closes the screen without sending
        // anything.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else
            return super.onOptionsItemSelected(item)
    }

    @OnClick(R.id.send_reply)
    internal fun onSendReplyClick() {
        // Acts only when the watcher has marked the button clickable, that is, when the response
        // field is not empty.
        if (mSendButton.isClickable) {
            val token = Utils.getToken(this)
            doReviewReplyRequest(token, mReview!!.idReview!!, mResponseText.text.toString())
            // The dialog stays up until one of the listener callbacks dismisses it.
            showProgress(true, "Sending reply")
        }
    }

    public override fun onStart() {
        super.onStart()
        // A fresh UserApi is made on every start from the shared Retrofit client.
        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)
    }


    private fun doReviewReplyRequest(
        token: String,
        reviewId: String,
        response: String) {
        // Enqueue sends the request in the background; Retrofit on Android delivers the callback
        // on the main thread, where the listener touches views.
        userApiManager.reviewReply(reviewId, token, response).enqueue(ReviewReplyRequestResultListener())
    }

    private fun showProgress(show: Boolean, message: String?) {
        // A null message keeps the previous text, which is how the listener dismisses the dialog.
        if(message != null)
            mProgressDialog.setMessage(message)
        if (show) {
            mProgressDialog.show()
        } else {
            mProgressDialog.dismiss()
        }
    }

    override fun onDestroy() {
        // Closes the Realm opened in onCreate; mReview, read from this instance, must not be used
        // after this.
        realm.close()
        super.onDestroy()
    }

    /**
     * An inner class so its callbacks can reach showProgress and finish of the enclosing activity.
     */
    private inner class ReviewReplyRequestResultListener: Callback<Response> {
        /**
         * On failure the screen stays open, so the typed reply is kept for another try.
         */
        override fun onFailure(call: Call<Response>, t: Throwable) {
            showProgress(false, null)
            Toast.makeText(baseContext, R.string.review_reply_failed,
                Toast.LENGTH_SHORT).show();
        }

        /**
         * Retrofit also calls this for HTTP error codes. Only a successful response shows the
         * success message and closes the screen; an error status keeps it open with the reply.
         */
        override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
            // An error status is wrapped as a Throwable so it takes the same dismiss-and-toast
            // path as a network failure.
            if (!response.isSuccessful) return onFailure(call, HttpException(response))
            showProgress(false, null)
            Toast.makeText(baseContext, R.string.reply_successfully_sent,
                Toast.LENGTH_SHORT).show();
            finish()
        }

    }

    companion object {
        private const val SELECT_SUGGESTION_REQUEST = 1000
    }
}
