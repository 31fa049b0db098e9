/*
 * Covers the reply screen: which canned suggestions it shows for a review's rating, appending a
 * suggestion to the typed text, posting the reply to the stubbed server, and how a refused post is
 * reported. The first test walks the whole path from the list to the detail, the reply screen,
 * back to the list and a pull-to-refresh, so the reply reaches Realm only through a new fetch. The
 * other tests write a Review into Realm themselves and start the reply screen directly with a
 * review_id extra.
 */
package com.miviro.miviRoBussiness.activities

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.fragments.openReview
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.fragments.tapUp
import com.miviro.miviRoBussiness.fragments.text
import com.miviro.miviRoBussiness.models.Review
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReviewReplyActivityTest : AppTest() {
    /** Drags [view] down as a finger pulling to refresh. */
    private fun pull(view: View) {
        // All four events share one down time, and x stays at 100, so the gesture is purely
        // vertical. The finger moves from y 10 through 60 to 700 and lifts there, a downward drag
        // of 690 pixels.
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f,
                MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_UP to 700f))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }

    @Test
    fun suggestionAppendedThenSendPostsReplyWhichTheNextFetchShows() {
        val main = startSignedIn()
        val detail = openReview(main.supportFragmentManager, "5004") // Dev Shah, 3 stars
        // The detail's floating button starts the reply screen. That started intent is then
        // launched as its own activity.
        detail.requireView().findViewById<View>(R.id.fab).performClick()
        val reply = launch(ReviewReplyActivity::class.java, nextStarted(main, "the reply screen")).get()
        // The 3-star review shows both suggestions. The third test shows that 2 stars gets only
        // the negative one and 5 stars only the positive one.
        assertEquals(View.VISIBLE, reply.mPositiveReviewResponseSuggestion.visibility)
        assertEquals(View.VISIBLE, reply.mNegativeReviewResponseSuggestion.visibility)
        // The negative suggestion is formatted with the reviewer's first name.
        val text = app.getString(R.string.negative_review_response, "Dev")
        assertEquals(text, reply.mNegativeReviewResponseSuggestion.text.toString())
        reply.mSendButton.performClick() // nothing typed yet
        // Polling for zero running calls on the app's shared OkHttp client shows that an empty
        // reply made no request.
        waitFor("no call") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle() // answers delivered; ButterKnife takes clicks again
        assertFalse("nothing sent", reply.isFinishing || ShadowToast.shownToastCount() > 0)
        // Tapping a suggestion appends it after the typed text rather than replacing it, giving
        // "Thanks! " followed by the suggestion.
        reply.mResponseText.append("Thanks! ")
        reply.mNegativeReviewResponseSuggestion.performClick()
        assertEquals("Thanks! $text", reply.mResponseText.text.toString())

        reply.mSendButton.performClick()
        // A successful post finishes the screen and shows the success toast, and the stub stores
        // exactly the combined text.
        waitFor("the reply screen to close") { reply.isFinishing }
        assertEquals(app.getString(R.string.reply_successfully_sent), ShadowToast.getTextOfLatestToast())
        assertEquals("Thanks! $text", ApiServer.review("5004")!!.reply!!.text)

        // Up on the detail toolbar returns to the list. A pull-to-refresh is then needed, because
        // the sent reply reaches Realm only through a new fetch.
        tapUp(detail.requireView().findViewById<Toolbar>(R.id.detail_toolbar))
        waitFor("the list") { (main.supportFragmentManager.findFragmentById(R.id.flContent) as? ReviewListFragment)?.view != null }
        pull(main.findViewById<SwipeRefreshLayout>(R.id.swipeContainer))
        waitFor("the refreshed review") {
            Realm.getDefaultInstance().where(Review::class.java).equalTo("idReview", "5004").findFirst()?.response != null
        }
        // The reopened detail shows the author as "Reply from" followed by the user's full name.
        val view = openReview(main.supportFragmentManager, "5004").requireView()
        assertEquals("Reply from Olivia Owner", view.text(R.id.reply_author_text))
        assertEquals("Thanks! $text", view.text(R.id.reply_body))
    }

    @Test
    fun belowThreeOffersOnlyTheNegativeSuggestionAboveThreeOnlyThePositive() {
        // Each pair is a rating and the id of the one suggestion that must be visible for it.
        for ((rating, shown) in listOf(2 to R.id.negative_review_suggestion, 5 to R.id.positive_review_suggestion)) {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            // copyToRealmOrUpdate replaces any stored Review with the same idReview. The review
            // has no image and the current time.
            realm.copyToRealmOrUpdate(Review().apply { idReview = "r$rating"; this.rating = rating; nameReviewer = "Ann Carter"; imageReviewer = null
                timeReview = System.currentTimeMillis() })
            realm.commitTransaction()
            val reply = launch(ReviewReplyActivity::class.java, Intent(app, ReviewReplyActivity::class.java).putExtra("review_id", "r$rating")).get()
            val suggestions = listOf(reply.mNegativeReviewResponseSuggestion, reply.mPositiveReviewResponseSuggestion)
            // Comparing id lists checks both that exactly one suggestion is visible and which one
            // it is.
            assertEquals(listOf(shown), suggestions.filter { it.visibility == View.VISIBLE }.map { it.id })
        }
    }

    @Test
    fun aReplyTheServerRefusesIsReportedAndKept() {
        // Signs in without opening the main screen. The review "gone" exists only in local Realm,
        // so the server refuses a reply to it.
        signIn()
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(Review().apply { idReview = "gone"; rating = 4; nameReviewer = "Ann Carter"; imageReviewer = null
            timeReview = System.currentTimeMillis() })
        realm.commitTransaction()
        val reply = launch(ReviewReplyActivity::class.java, Intent(app, ReviewReplyActivity::class.java).putExtra("review_id", "gone")).get()
        reply.mResponseText.append("Thanks!")
        reply.mSendButton.performClick() // a review the server no longer has
        waitFor("the answer") { ShadowToast.shownToastCount() > 0 }
        assertEquals(app.getString(R.string.review_reply_failed), ShadowToast.getTextOfLatestToast())
        // On failure the screen stays open and the typed text is kept.
        assertFalse(reply.isFinishing)
        assertEquals("Thanks!", reply.mResponseText.text.toString())
    }
}
