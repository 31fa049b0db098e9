/*
 * Handles the actions on review notifications. Each broadcast cancels its notification and looks
 * up the matching NotificationCache row in Realm by notification id. It then opens the main screen
 * or the review detail, starts a reply, posts a reply typed on a watch, shares the review link, or
 * only drops the entry. doCacheDelete removes the row for every action, and removing the last row
 * also cancels the summary notification. The reply paths check the user's reply permission and
 * otherwise fall back to email or a browser. A Realm instance opened at the start of onReceive is
 * shared through the companion and closed at the end.
 */
package com.miviro.miviRoBussiness.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.Patterns
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.DetailReviewActivity
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.activities.ReviewReplyActivity
import com.miviro.miviRoBussiness.activities.WebBrowserActivity
import com.miviro.miviRoBussiness.models.NotificationCache
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException

class NotificationActionReceiver : BroadcastReceiver() {

    companion object {
        /**
         * onReceive dispatches on these exact action strings; any other action only cancels the
         * notification and closes Realm.
         */
        const val CONTENT = "action.CONTENT"
        const val REPLY = "action.REPLY"
        const val SHARE = "action.SHARE"
        const val DISMISSED = "action.DISMISSED"
        const val REPLY_WATCH = "action.REPLY_WATCH"

        /**
         * A single Realm instance shared by every call to this receiver; each onReceive replaces
         * it with a fresh default instance and closes it when done.
         */
        private var realm: Realm? = null
    }

    /**
     * Created anew at the start of every onReceive, before any action runs; doReplyWatchAction
     * posts through it.
     */
    lateinit var userApiManager: UserApi

    override fun onReceive(context: Context, intent: Intent) {

        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)

        realm = Realm.getDefaultInstance()
        val extras = intent.extras
        // The broadcast must carry extras; a missing id key reads as 0 from the Bundle.
        val notificationId = extras!!.getInt("com.my.app.notificationId")
        val action = intent.action
        val notificationManager = NotificationManagerCompat.from(context)
        // The notification is cancelled first for every action, even DISMISSED, where it is
        // already gone.
        notificationManager.cancel(notificationId)
        // Null when no cache row has this notification id; doCacheDelete then only logs.
        val cache = NotificationActionReceiver.realm!!.where(NotificationCache::class.java).equalTo("id", notificationId)
            .findFirst()
        Log.d("NotificationAction", "notificationID: $notificationId")
        Log.d("NotificationAction", "action: ${action!!}")

        // Read now because doCacheDelete removes the row, and a Realm object can no longer be read
        // once it is deleted.
        val reviewId = if (cache != null) cache.reviewId!! else ""

        when (action) {
            CONTENT -> {
                // 1336 is the id of the summary notification
                if (notificationId == 1336) {
                    // The summary clears the whole cache and leads to the main screen rather than
                    // to a single review.
                    doCacheDelete(notificationManager, notificationId, cache)
                    val reviewIntent = Intent(MiviRo.appContext, MainActivity::class.java)
                    reviewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(reviewIntent)
                } else {
                    doCacheDelete(notificationManager, notificationId, cache)
                    val reviewIntent =
                        Intent(MiviRo.appContext, DetailReviewActivity::class.java)
                    // DetailReviewActivity gets the review id plus a flag saying it was opened
                    // from a notification.
                    reviewIntent.putExtra("review_id", reviewId)
                    reviewIntent.putExtra("from_notification", true)
                    reviewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(reviewIntent)
                }
            }

            REPLY -> {
                doCacheDelete(notificationManager, notificationId, cache)
                // The cache row is already deleted here; only the reviewId read earlier is passed
                // on.
                doReplyAction(context, reviewId, NotificationActionReceiver.realm!!)
            }

            REPLY_WATCH -> {
                doCacheDelete(notificationManager, notificationId, cache)
                // The text comes from the RemoteInput result under
                // FirebaseReceiver.EXTRA_VOICE_REPLY; this action expects that result to be
                // present.
                val message = getMessageText(intent)!!.toString()
                doReplyWatchAction(context, reviewId, NotificationActionReceiver.realm!!, message)
            }

            SHARE -> {

                // Read before the row is deleted, for the same reason as reviewId; SHARE expects a
                // cache row with a share URL.
                val shareUrl = cache!!.shareUrl

                doCacheDelete(notificationManager, notificationId, cache)

                val shareIntent = getShareIntent(context, shareUrl!!)
                // The chooser gets NEW_TASK so it can start from the receiver's context.
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(shareIntent)
            }

            DISMISSED -> {
                // A swiped-away notification only needs its cache entry removed.
                doCacheDelete(notificationManager, notificationId, cache)
            }
        }
        // Closed after every action. The asynchronous reply sent by doReplyWatchAction does not
        // use Realm, so closing here does not affect it.
        NotificationActionReceiver.realm!!.close()
    }

    /**
     * Removes cache rows for a handled notification. The summary id clears the whole table. Any
     * other id deletes only its own row, and when no rows remain it cancels the summary as well. A
     * transaction is started only if none is already open, and it is committed in both branches.
     */
    private fun doCacheDelete(notificationManager: NotificationManagerCompat, notificationId: Int, notificationCache: NotificationCache?) {

        // The summary notification clears the whole cache
        if(notificationId == 1336) {
            if(!NotificationActionReceiver.realm!!.isInTransaction) {
                NotificationActionReceiver.realm!!.beginTransaction()
            }

            NotificationActionReceiver.realm!!.delete(NotificationCache::class.java)

            NotificationActionReceiver.realm!!.commitTransaction()
        } else if (notificationCache != null) {

            if(!NotificationActionReceiver.realm!!.isInTransaction) {
                NotificationActionReceiver.realm!!.beginTransaction()
            }

            notificationCache.deleteFromRealm()

            NotificationActionReceiver.realm!!.commitTransaction()

            // Example: with two cached reviews, acting on one leaves one row and the summary
            // stays; acting on the second leaves zero rows and cancels the summary.
            if(NotificationActionReceiver.realm!!.where(NotificationCache::class.java).findAll().size == 0){
                notificationManager.cancel(1336)
            }

        } else {
            Log.d("NotificationDismiss", "This notification doesn't exist in cache")
        }
    }

    /**
     * Wraps a plain-text ACTION_SEND carrying the URL in a chooser titled with share_via, so the
     * user picks the target app each time.
     */
    private fun getShareIntent(context: Context, shareUrl: String): Intent {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        return Intent.createChooser(shareIntent, context.resources.getString(R.string.share_via))
    }

    /**
     * Returns null when the intent has no RemoteInput results or no text under the voice reply
     * key.
     */
    private fun getMessageText(intent: Intent): CharSequence? {
        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        return remoteInput?.getCharSequence(FirebaseReceiver.EXTRA_VOICE_REPLY)
    }

    /**
     * Uses the cached Review and the first stored User. With reply permission, or when
     * MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION is set, it opens ReviewReplyActivity. Otherwise the
     * reply is routed through the review's urlResponse. The review, the user, the user's
     * permissions and urlResponse must all exist.
     */
    private fun doReplyAction(context: Context, reviewId: String, realm: Realm) {
        // Tracked before any check, so the event is logged whichever branch runs.
        MiviRo.mixpanelAPI.track("Replying to $reviewId")

        val review = realm.where(Review::class.java).equalTo("idReview", reviewId).findFirst()

        val user = realm.where(User::class.java).findFirst()
        val userPermissions = user!!.userPermissions

        if (userPermissions!!.isResponseManagementCreate || MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION) {
            val intent = Intent(context, ReviewReplyActivity::class.java)
            intent.putExtra("review_id", review!!.idReview)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            // urlResponse is treated as an email target when it is a bare address or starts with
            // mailto:. Anything else is opened as a web page in WebBrowserActivity.
            if (Patterns.EMAIL_ADDRESS.matcher(review!!.urlResponse!!).matches() || review.urlResponse!!.startsWith("mailto:")) {
                try {
                    val email = if (review.urlResponse!!.startsWith("mailto:"))
                        // Adding 7, the length of "mailto:", keeps only what follows the prefix:
                        // "mailto:x" gives "x".
                        review.urlResponse!!.substring(review.urlResponse!!.indexOf("mailto:") + 7)
                    else
                        review.urlResponse
                    val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
                    // message/rfc822 limits the chooser to email apps, and EXTRA_EMAIL expects an
                    // array of recipients.
                    emailIntent.type = "message/rfc822"
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_for_email_non_third_review))
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.US)
                    // The body starts with two blank lines for the user's own text. It then gives
                    // the location, the rating out of 5, the review text and the review date as
                    // yyyy-MM-dd, with timeReview taken as epoch milliseconds.
                    emailIntent.putExtra(Intent.EXTRA_TEXT,"\n\n" + review.nameLocation + "\n" + review.rating + " / 5\n" + review.reviewBody + "\n" + simpleDateFormat.format(Date(review.timeReview)))
                    emailIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(emailIntent)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Log.e("MiviRo_business", "No Activity found for send service")
                }
            } else {
                val responseIntent = Intent(context, WebBrowserActivity::class.java)
                responseIntent.putExtra("URL", review.urlResponse)
                responseIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(responseIntent)
            }
        }
    }

    /**
     * Uses the same permission check as doReplyAction. With permission, the watch text is posted
     * straight to the server instead of opening a screen. Without it, the same email or browser
     * fallback runs and the typed message is not used.
     */
    private fun doReplyWatchAction(context: Context, reviewId: String, realm: Realm,message : String) {
        val review = realm.where(Review::class.java).equalTo("idReview", reviewId).findFirst()

        val user = realm.where(User::class.java).findFirst()
        val userPermissions = user!!.userPermissions

        if (userPermissions!!.isResponseManagementCreate || MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION) {

            // Sent asynchronously with the stored session token. The callback arrives later, so it
            // uses only the context and reviewId, never Realm.
            val responseCall = userApiManager.reviewReply(reviewId, Utils.getToken(context),message)
            responseCall.enqueue(object : Callback<Response> {

                override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {

                    // Only a sent reply is tracked; an error status fails like a network failure,
                    // which tells the user that the reply was not sent.
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    MiviRo.mixpanelAPI.track("Reply from smart watch for $reviewId")

                }

                override fun onFailure(call: Call<Response>, t: Throwable) {
                    // Shown both for network errors and for the non-success statuses that
                    // onResponse forwards here.
                    Toast.makeText(context, R.string.review_reply_failed, Toast.LENGTH_SHORT).show()
                }
            })

        } else {
            // Same fallback as doReplyAction: email for an address or mailto: link, the in-app
            // browser for anything else.
            if (Patterns.EMAIL_ADDRESS.matcher(review!!.urlResponse!!).matches() || review.urlResponse!!.startsWith("mailto:")) {
                try {
                    val email = if (review.urlResponse!!.startsWith("mailto:"))
                        review.urlResponse!!.substring(review.urlResponse!!.indexOf("mailto:") + 7)
                    else
                        review.urlResponse
                    val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
                    emailIntent.type = "message/rfc822"
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_for_email_non_third_review))
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.US)
                    emailIntent.putExtra(Intent.EXTRA_TEXT,"\n\n" + review.nameLocation + "\n" + review.rating + " / 5\n" + review.reviewBody + "\n" + simpleDateFormat.format(Date(review.timeReview)))
                    emailIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(emailIntent)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Log.e("MiviRo_business", "No Activity found for send service")
                }
            } else {
                val responseIntent = Intent(context, WebBrowserActivity::class.java)
                responseIntent.putExtra("URL", review.urlResponse)
                responseIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(responseIntent)
            }
        }
    }

}
