/*
 * Tests the push-message receiver. The top-level helpers sign in, delete the newest stored reviews
 * so that a push finds them again as new, deliver a push and read back the posted notifications.
 * They are internal so the notification-action tests can reuse them. The tests check that each new
 * review gets one notification plus a summary, along with the cached review-to-notification pairs,
 * the channels and device-token registration. They also check that nothing is notified when the
 * store starts empty, and which reply choices each rating gets.
 */
package com.miviro.miviRoBussiness.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import apistub.ApiServer
import com.google.firebase.messaging.RemoteMessage
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.NotificationCache
import com.miviro.miviRoBussiness.models.Review
import io.realm.Realm
import io.realm.Sort
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId

/** Takes the [n] newest reviews out of the store that the reviews list filled, as if they came after it; their ids. */
internal fun AppTest.forgetNewest(n: Int): List<String> {
    val realm = Realm.getDefaultInstance()
    // Waits until all ten reviews of the first page are stored, ten being ApiServer's page size,
    // so the deletion below cannot be overtaken by the load that is still writing reviews.
    waitFor("the stored reviews") { realm.where(Review::class.java).findAll().size == 10 }
    // Sorting by timeReview descending makes take(n) pick the most recent n. Their ids are read
    // before deletion because a deleted Realm object can no longer be read.
    val newest = realm.where(Review::class.java).sort("timeReview", Sort.DESCENDING).findAll().take(n)
    val ids = newest.map { it.idReview!! }
    // Realm only allows deletes inside a write transaction.
    realm.beginTransaction()
    newest.forEach { it.deleteFromRealm() }
    realm.commitTransaction()
    return ids
}

/** Delivers a push message, as Firebase does, to a new FirebaseReceiver. */
internal fun push(): FirebaseReceiver = Robolectric.buildService(FirebaseReceiver::class.java).create().get()
    .apply { onMessageReceived(RemoteMessage(mapOf("message" to "New review"))) }

/**
 * Robolectric's shadow of the system NotificationManager, through which tests count and read
 * posted notifications.
 */
internal fun notifications() = shadowOf(MiviRo.appContext.getSystemService(NotificationManager::class.java))

/** A review's notification id: its time in ms without the last four digits, of that the last six. */
internal fun notificationId(reviewId: String) =
    (ApiServer.review(reviewId)!!.time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 10_000 % 1_000_000).toInt()

class FirebaseReceiverTest : AppTest() {
    // Gives the cache rows as (review id, notification id) pairs in a set, so insertion order does
    // not matter.
    private fun cached() = Realm.getDefaultInstance().where(NotificationCache::class.java).findAll().map { it.reviewId to it.id }.toSet()
    // Reads the body text of the posted notification with this id.
    private fun text(id: Int) = notifications().getNotification(id).extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun pushNotifiesEachNewerReviewWithASummaryAndNewTokensAreRegistered() {
        startSignedIn()
        // The two deleted reviews still exist in ApiServer but no longer in the store, so the push
        // has to treat them as new.
        val ids = forgetNewest(2)
        val receiver = push()
        // Three notifications are expected, one for each deleted review plus the summary.
        waitFor("the notifications") { notifications().size() == 3 }
        assertEquals(ids.map { it to notificationId(it) }.toSet(), cached())
        // 1336 is the summary's id, as the text check below confirms. The other ids come from
        // notificationId of each review.
        assertEquals(ids.map { notificationId(it) }.toSet() + 1336, notifications().activeNotifications.map { it.id }.toSet())
        // ids[0] is the newest review, and its notification shows that review's body.
        assertEquals(ApiServer.review(ids[0])!!.body, text(notificationId(ids[0])))
        assertEquals("You have 2 new reviews", text(1336))
        val manager = app.getSystemService(NotificationManager::class.java)
        // Every channel used must exist with default importance. A channel that is missing yields
        // null here and fails the comparison.
        assertEquals("channels of the review and summary notifications", List(3) { NotificationManager.IMPORTANCE_DEFAULT },
            notifications().activeNotifications.map { manager.getNotificationChannel(it.notification.channelId)?.importance })

        // A new FCM token has to reach ApiServer, which records device tokens posted to
        // /api/user/register/app.
        receiver.onNewToken("device-token-2")
        waitFor("the token") { "device-token-2" in ApiServer.deviceTokens() }
    }

    @Test
    fun onlyReviewsNewerThanTheStoredOnesAreNotified() {
        // signIn alone stores no reviews, so the first push meets an empty store and must notify
        // nothing.
        signIn()
        push()
        // Waits for the receiver's HTTP call to finish, then drains the main looper so that
        // anything the call would post has been posted before counting.
        waitFor("the reviews call") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("first push, empty store", 0, notifications().size())
        // The push also must not fill the store by itself.
        assertEquals(0, Realm.getDefaultInstance().where(Review::class.java).findAll().size)

        // Now the store is filled, so only the single deleted review, newer than every stored one,
        // gets a notification.
        startSignedIn()
        val id = forgetNewest(1).single()
        push()
        waitFor("the notification") { notifications().size() == 1 }
        assertEquals(setOf(id to notificationId(id)), cached())
    }

    @Test
    fun replyChoicesFollowTheRatingAndTheReviewersFirstName() {
        val receiver = Robolectric.buildService(FirebaseReceiver::class.java).create().get()
        // getResponseArray is private, so the test reaches it through reflection.
        val choices = FirebaseReceiver::class.java.getDeclaredMethod("getResponseArray", Context::class.java, Int::class.java, String::class.java)
            .apply { isAccessible = true }
        val positive = receiver.getString(R.string.positive_review_response, "Ana")
        val negative = receiver.getString(R.string.negative_review_response, "Ana")
        // A rating of 2 puts the negative reply first. A rating of 3 puts the positive first and
        // offers the negative second. A rating of 4 offers only the positive. Every choice is
        // formatted with the first name only, although the full name is passed in.
        for ((rating, expected) in listOf(2 to arrayOf(negative, positive), 3 to arrayOf(positive, negative), 4 to arrayOf(positive)))
            assertArrayEquals("rating $rating", expected, choices.invoke(receiver, receiver, rating, "Ana Lopez") as Array<*>)
    }
}
