/*
 * Tests the broadcast receiver behind notification actions: tapping a review or the summary,
 * replying in the app or from a watch, sharing and dismissing. notified() builds the notifications
 * through the push helpers of the receiver tests. It then drops earlier started activities so that
 * started() returns only what an action opened. left() reports which cached reviews and posted
 * notification ids remain after an action. Each action is sent, then the main looper is drained
 * before its effects are checked.
 */
package com.miviro.miviRoBussiness.services

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.core.app.RemoteInput
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.activities.DetailReviewActivity
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.activities.ReviewReplyActivity
import com.miviro.miviRoBussiness.models.NotificationCache
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NotificationActionReceiverTest : AppTest() {
    /** Signs in, lets the [n] newest reviews arrive by push and returns their ids once their notifications show. */
    private fun notified(n: Int): List<String> {
        startSignedIn()
        val ids = forgetNewest(n)
        push()
        // Expects n review notifications plus the summary.
        waitFor("the notifications") { notifications().size() == n + 1 }
        // Drops the activities started while signing in, so that started() sees only what the
        // tested action opens.
        shadowOf(app).clearNextStartedActivities()
        return ids
    }

    private fun send(intent: PendingIntent) {
        // Sending only queues the broadcast. Idling the main looper runs the receiver before the
        // test looks at its effects.
        intent.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An action the notification's builder would send for the review [id]. */
    private fun action(action: String, id: String) = PendingIntent.getBroadcast(app, 0,
        Intent(app, NotificationActionReceiver::class.java).setAction(action).putExtra("com.my.app.notificationId", notificationId(id)),
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

    /** The intent that carries [reply], as typed or spoken on a watch. */
    private fun typed(reply: String) = Intent().also {
        // Puts the reply into the intent as RemoteInput results under the receiver's key, the form
        // a watch reply arrives in, so the receiver reads it back through RemoteInput.
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(FirebaseReceiver.EXTRA_VOICE_REPLY).build()), it,
            Bundle().apply { putCharSequence(FirebaseReceiver.EXTRA_VOICE_REPLY, reply) })
    }

    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * Pairs the review ids still cached with the set of ids of notifications still showing.
     */
    private fun left() = Realm.getDefaultInstance().where(NotificationCache::class.java).findAll().map { it.reviewId } to
        notifications().activeNotifications.map { it.id }.toSet()

    @Test
    fun contentOpensTheReviewAndTheSummaryOpensMain() {
        val ids = notified(2)
        // Opening the newest review's notification must start the detail with the review id and
        // the from-notification flag. It must remove only that review's cache row and
        // notification.
        send(notifications().getNotification(notificationId(ids[0])).contentIntent)
        val detail = started()
        assertEquals(listOf(DetailReviewActivity::class.java.name, ids[0], true),
            listOf(detail.component!!.className, detail.getStringExtra("review_id"), detail.getBooleanExtra("from_notification", false)))
        assertEquals(listOf(ids[1]) to setOf(notificationId(ids[1]), 1336), left())
        // Launches the detail with the very intent the notification produced, to check that it
        // loads that review.
        val shown = launch(DetailReviewActivity::class.java, detail).get()
        val reviewer = ApiServer.review(ids[0])!!.reviewer
        waitFor("the review of the notification") { shown.findViewById<TextView>(R.id.detail_review_author_name)?.text == reviewer }
        // Going back from a detail opened through a notification leads to MainActivity.
        shown.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(shown).nextStartedActivity.component!!.className)

        // Tapping the summary opens MainActivity and clears the remaining cache rows, while the
        // other review's notification stays up.
        send(notifications().getNotification(1336).contentIntent)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertEquals(emptyList<String>() to setOf(notificationId(ids[1])), left())
    }

    @Test
    fun replyWatchReplyShareAndDismissActOnTheirReview() {
        // Notifies four reviews, one for each action, taken newest first.
        val (reply, watch, share, dismiss) = notified(4)
        send(action(NotificationActionReceiver.REPLY, reply))
        val replying = started()
        assertEquals(ReviewReplyActivity::class.java.name to reply, replying.component!!.className to replying.getStringExtra("review_id"))

        // The typed text is filled into the PendingIntent as a remote input would fill it. The
        // reply must reach ApiServer's reply log under this review's id.
        action(NotificationActionReceiver.REPLY_WATCH, watch).send(app, 0, typed("Thank you!"))
        waitFor("the watch reply") { ApiServer.replies().isNotEmpty() }
        assertEquals(watch to "Thank you!", ApiServer.replies().single().let { it.reviewId to it.text })

        send(action(NotificationActionReceiver.SHARE, share))
        val chooser = started()
        // Sharing opens a chooser whose inner intent carries the share URL that ApiServer gives
        // for this review.
        assertEquals(Intent.ACTION_CHOOSER to "http://127.0.0.1:8089/share/reviews/$share",
            chooser.action to chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Only the review kept for dismissal and the summary remain, so reply, watch reply and
        // share each removed their own notification and cache row.
        assertEquals(listOf(dismiss) to setOf(notificationId(dismiss), 1336), left())

        // The delete intent is what swiping a notification away sends.
        send(notifications().getNotification(notificationId(dismiss)).deleteIntent)
        assertEquals("the last one takes the summary with it", emptyList<String>() to emptySet<Int>(), left())
    }

    @Test
    fun aWatchReplyThatFailsTellsTheUser() {
        // Both kinds of failure must show the same toast.
        val (blank, offline) = notified(2)
        val failed = app.getString(R.string.review_reply_failed)
        // ApiServer refuses a blank reply with 400, which has to produce the failure toast.
        action(NotificationActionReceiver.REPLY_WATCH, blank).send(app, 0, typed(" "))
        waitFor("the refused reply's toast") { ShadowToast.getTextOfLatestToast() == failed }
        // Clears the toast so that the next wait cannot pass on the earlier one.
        ShadowToast.reset()
        // With the server stopped the connection fails, which is the second failure path.
        ApiServer.stop()
        action(NotificationActionReceiver.REPLY_WATCH, offline).send(app, 0, typed("Thank you!"))
        waitFor("the unsent reply's toast") { ShadowToast.getTextOfLatestToast() == failed }
    }
}
