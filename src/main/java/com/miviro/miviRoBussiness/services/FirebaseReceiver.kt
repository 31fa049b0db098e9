/*
 * Turns a push message into review notifications. When a data message carries a "message" key, the
 * service fetches the review list over the network. It compares the list with the reviews stored
 * in Realm and posts a rich notification for each review newer than the newest stored one. Each
 * notification is also recorded as a NotificationCache row, and those rows drive a grouped summary
 * notification. The Retrofit client and the Realm instance are opened in onCreate and shared by
 * every later call, so nothing here works before the service is created. On token refresh it
 * registers the new device token with the backend instead.
 */
package com.miviro.miviRoBussiness.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.miviro.miviRoBussiness.Constants
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.models.FirebaseResponse
import com.miviro.miviRoBussiness.models.NotificationCache
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.ReviewList
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.FutureTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Firebase messaging service that owns one Realm instance and one UserApi for its lifetime and
 * uses them from the Retrofit callbacks.
 */
class FirebaseReceiver : FirebaseMessagingService() {

    companion object {
        /**
         * Key of the RemoteInput attached to the wearable reply action; the typed or chosen reply
         * text is stored under it.
         */
        const val EXTRA_VOICE_REPLY = "extra_voice_reply"

        /** The notification id of a review: a slice of its timestamp's digits. */
        fun notificationId(timeReview: Long): Int {
            val time = timeReview.toString()
            // Keeps six digits of the decimal timestamp, from the tenth-last to the fifth-last.
            // For example, 1234567890123 has 13 digits, so substring(3, 9) gives "456789" and the
            // id is 456789. A timestamp with fewer than 10 digits makes the start index negative
            // and substring throws.
            return time.substring(time.length - 10, time.length - 4).toInt()
        }
    }

    /**
     * Assigned in onCreate; any request made before that throws because the lateinit property is
     * uninitialised.
     */
    lateinit var userApiManager: UserApi
    /**
     * Opened in onCreate and dereferenced with !! by the sync and posting code, so it must stay
     * open while callbacks can still arrive.
     */
    private var realm: Realm? = null

    override fun onCreate() {
        super.onCreate()
        userApiManager = MiviRo.retrofitClient
            .create(UserApi::class.java)
        realm = Realm.getDefaultInstance()

        Log.d("GCMReceived", "service onCreate")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("Firebase", "Message data payload: " + remoteMessage.data)
        // Only the data map is used; a notification payload without data produces no review fetch.
        sendNotification(remoteMessage.data)
    }

    private fun sendNotification(data: Map<String, String>) {
        for (key in data.keys) {
            Log.d("MessageService", "has key: $key")
            Log.d("MessageService", "$key: " + data[key])
        }
        // The value of "message" is never read; the key's presence alone triggers a full review
        // fetch using the stored session token.
        if (data.containsKey("message")) {
            doGetReviewsRequest(Utils.getToken(this))
        } else {
            Log.d("MessageService", "default GCM message")
        }
    }

    override fun onNewToken(token: String) {
        Log.d("FIREBASE", "Refreshed token: $token")
        // Pairs the app's stored session token with the new device token so the backend can
        // address this device.
        doFirebaseRegisterRequest(Utils.getToken(baseContext), token)
    }

    private fun doFirebaseRegisterRequest(token: String, deviceToken: String) {
        userApiManager.register(token, deviceToken)
            .enqueue(FirebaseRegisterRequestListener())
    }

    /**
     * Both outcomes are only logged; a failed registration is not retried here.
     */
    private inner class FirebaseRegisterRequestListener : Callback<FirebaseResponse> {
        override fun onResponse(call: Call<FirebaseResponse>, response: Response<FirebaseResponse>) {
            Log.d("Firebase", "registered token")
        }

        override fun onFailure(call: Call<FirebaseResponse>, t: Throwable) {
            Log.d("Firebase", "error registered token")
        }
    }

    private fun doGetReviewsRequest(token: String) {
        // Every filter is null and the page is UNDEFINED_PAGE, so the request asks for the
        // unfiltered review list.
        userApiManager.getReviewsFiltered(token, null, null, null, null, null, null, UserApi.UNDEFINED_PAGE)
            .enqueue(object : Callback<ReviewList> {
                override fun onResponse(call: Call<ReviewList>, response: Response<ReviewList>) {
                    if (response.isSuccessful && response.body() != null) {

                        // If the shared Realm is already inside a transaction, the whole sync is
                        // skipped for this message and nothing is posted.
                        if (!realm?.isInTransaction!!) {
                            realm!!.beginTransaction()

                            // Ascending sort by timeReview makes last() the newest stored review,
                            // the baseline for deciding what counts as new.
                            val reviewsRealm = realm!!.where(Review::class.java)
                                .sort("timeReview")
                                .findAll()

                            // With nothing stored yet, the transaction is cancelled: the fetched
                            // reviews are not saved and no notification is posted.
                            if (reviewsRealm.count() == 0) {
                                realm!!.cancelTransaction()
                                return
                            }
                            val oldReview = reviewsRealm.last()

                            val reviews = response.body()!!.reviews!!
                            // Upserts the fetched reviews and returns the managed copies that the
                            // loop below walks.
                            val reviewsList = realm!!.copyToRealmOrUpdate(reviews)

                            // Committed before posting because postReviewNotification opens its
                            // own transaction on the same Realm, and Realm refuses to begin a
                            // transaction while one is open.
                            realm!!.commitTransaction()

                            for (review in reviewsList) {
                                if (oldReview != null) {
                                    val lastReviewTimeStamp = oldReview.timeReview
                                    // Strictly greater: a review with the same timestamp as the
                                    // stored newest one is not announced.
                                    if (review.timeReview > lastReviewTimeStamp) {
                                        postReviewNotification(this@FirebaseReceiver, review)
                                    }
                                } else {
                                    postReviewNotification(this@FirebaseReceiver, review)
                                }
                            }
                        }
                    }
                }

                // Network failures are ignored, so that push produces no notification.
                override fun onFailure(call: Call<ReviewList>, t: Throwable) {
                }
            })
    }

    /**
     * Blocking HTTP download decoded with BitmapFactory. An IOException yields null, and so does a
     * stream BitmapFactory cannot decode.
     */
    private fun getBitmapFromURL(strURL: String): Bitmap? {
        return try {
            val url = URL(strURL)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // The use block closes the input stream even if decoding throws.
            val myBitmap = input.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
            myBitmap
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Registers a default-importance channel with a blue light and private lock-screen visibility,
     * then returns the same id so the caller can build against it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_DEFAULT
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)
        return channelId
    }

    private fun postReviewNotification(context: Context, review: Review) {
        // Read on each post, so turning the setting off stops later notifications without
        // restarting the service.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        var channelId = "new_reviews"
        // On O and above a channel must exist before posting. Android keeps the importance it is
        // first created with; the creation below only renames it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("new_reviews", "My Background Service")
        }

        // When the preference has never been written it defaults to true, so notifications are on
        // by default.
        if (prefs.getBoolean(context.getString(R.string.push_notification_key), true)) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "Review Push Notifications"
                val description = "Review Push"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // Registered again under the same id, this call gives the channel its final
                // user-visible name and description on each post.
                val mChannel = NotificationChannel(channelId, name, importance)
                mChannel.description = description
                mChannel.enableLights(true)
                mChannel.lightColor = Color.RED
                mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                mChannel.enableVibration(true)

                notificationManager.createNotificationChannel(mChannel)
            }

            val reviewerName = review.nameProfile
            val reviewerImageUrl = review.imageReviewer

            val rating = review.rating

            // Collapsed custom layout: location name as title, a rendered rating image and the
            // review body.
            val contentView = RemoteViews(context.packageName, R.layout.custom_notification)
            contentView.setTextViewText(R.id.title, review.nameLocation)

            // Inflated without a parent and never attached; it exists only to be drawn into a
            // bitmap, because RemoteViews cannot host a view object.
            val ratingBar = LayoutInflater.from(context).inflate(R.layout.notification_rating_bar, null) as RatingBar
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            ratingBar.layoutParams = layoutParams
            // The rating is set as raw progress, so how it maps to stars depends on the bar's max
            // and step in its layout.
            ratingBar.progress = review.rating
            // With WRAP_CONTENT params (negative sizes) loadBitmapFromView takes its measure
            // branch and sizes the bitmap to the bar's natural size.
            setBitmap(contentView, R.id.review_rating_image, loadBitmapFromView(ratingBar))

            contentView.setTextViewText(R.id.text, review.reviewBody)

            // Expanded View
            val contentViewExpanded = RemoteViews(context.packageName, R.layout.custom_notification_expanded)
            // The expanded layout repeats the same three fields, reusing the already configured
            // rating bar for a second bitmap.
            contentViewExpanded.setTextViewText(R.id.title, review.nameLocation)
            setBitmap(contentViewExpanded, R.id.review_rating_image, loadBitmapFromView(ratingBar))
            contentViewExpanded.setTextViewText(R.id.text, review.reviewBody)

            // Shared by the notification, its PendingIntents and the cache row, so they all refer
            // to the same review.
            val notificationId = notificationId(review.timeReview)

            val voiceReplyLabel = getResources().getString(R.string.reply_label)
            // Requires nameReviewer to be non-null; a null name throws here and nothing is posted.
            val responseArray = getResponseArray(context, rating, review.nameReviewer!!)

            val replyActionWatch =
                NotificationCompat.WearableExtender()
                    .setHintHideIcon(true)

            // Offers the canned replies from getResponseArray as quick choices next to free voice
            // input.
            val voiceReplyKeyWatch = RemoteInput.Builder(EXTRA_VOICE_REPLY)
                .setLabel(voiceReplyLabel)
                .setChoices(responseArray)
                .build()

            // Wearable-only reply action whose broadcast carries the REPLY_WATCH action for this
            // notification id.
            replyActionWatch.addAction(
                NotificationCompat.Action.Builder(
                    R.drawable.ic_reply,
                    getString(R.string.reply_label),
                    getBroadcastPendingIntent(notificationId, NotificationActionReceiver.REPLY_WATCH)
                )
                    .addRemoteInput(voiceReplyKeyWatch)
                    .extend(
                        NotificationCompat.Action.WearableExtender()
                            .setHintLaunchesActivity(true)
                            .setHintDisplayActionInline(true)
                    )
                    .build()
            )

            // Grouped under the channel id so the summary below can collapse the individual review
            // notifications.
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
                .setCustomContentView(contentView)
                .setCustomBigContentView(contentViewExpanded)
                .setCustomHeadsUpContentView(contentView)
                .setContentText(review.reviewBody)
                .setContentTitle(review.nameLocation)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(channelId)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(
                    getBroadcastPendingIntent(notificationId, NotificationActionReceiver.CONTENT)
                )
                .setSmallIcon(R.drawable.ic_notfication_logo)
                .setDeleteIntent(getBroadcastPendingIntent(notificationId, NotificationActionReceiver.DISMISSED))
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())

            // Packages whose name contains "optimize" get neither the Reply and Share buttons nor
            // the watch reply action.
            if(!Constants.PACKAGE_NAME.contains("optimize")) {
                builder.addAction(R.drawable.ic_reply, "Reply", getBroadcastPendingIntent(notificationId, NotificationActionReceiver.REPLY))
                    .addAction(R.drawable.ic_share_white, "Share", getBroadcastPendingIntent(notificationId, NotificationActionReceiver.SHARE))
                builder.extend(replyActionWatch)
            }

            // On Lollipop and above this replaces the colorPrimary accent set above with
            // app_color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                builder.setColor(ContextCompat.getColor(this,R.color.app_color))
            }

            when {
                reviewerName == null -> {
                    // No reviewer specified on platform
                }
                // Only reviews whose reviewer name is "miviro" get a per-review avatar. Any
                // other non-null name gets the app logo, and a null name keeps no large icon. That
                // branch needs a non-null image URL.
                reviewerName.equals("miviro", ignoreCase = true) -> {
                    // Requires a non-null image URL; a URL naming the default user image means no
                    // personal avatar exists.
                    if (reviewerImageUrl!!.contains("default-user-image.png")) {
                        // User didn't choose an image. Use smileys instead
                        val avatar: Int = when {
                            // The smiley follows the rating: 4 or 5 gives happy, 3 gives meh, 2 or
                            // below gives sad.
                            rating > 3 -> R.drawable.ic_happy_smile
                            rating == 3 -> R.drawable.ic_meh_smile
                            rating < 3 -> R.drawable.ic_sad_smile
                            else -> R.drawable.ic_happy_smile
                        }
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, avatar))
                    } else {
                        // This is a blocking network download, done while the notification is
                        // being built. It runs on a thread of its own: this Retrofit callback runs
                        // on the main thread, where Android refuses network calls.
                        val remoteBitmap = FutureTask { getBitmapFromURL(reviewerImageUrl) }.also { Thread(it).start() }.get()
                        if (remoteBitmap != null) {
                            // On a density-2.0 screen the factor is 2/3, so a 300×300 download
                            // becomes 200×200. On density 3.0 the size is unchanged.
                            val imageFactor = getImageFactor(context.resources)
                            val scaledBitmap = Bitmap.createScaledBitmap(remoteBitmap,
                                    (remoteBitmap.width * imageFactor).toInt(), (remoteBitmap.height * imageFactor).toInt(), false)
                            if (scaledBitmap != null) {
                                builder.setLargeIcon(scaledBitmap)
                            }
                        } else {
                            // No image was loaded. Use smileys instead
                            val avatar: Int = when {
                                rating > 3 -> R.drawable.ic_happy_smile
                                rating == 3 -> R.drawable.ic_meh_smile
                                rating < 3 -> R.drawable.ic_sad_smile
                                else -> R.drawable.ic_happy_smile
                            }
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, avatar))
                        }
                    }
                }
                else -> builder.setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ic_notfication_logo
                    )
                )
            }

            // Applied after the avatar choice, so in these packages the app logo replaces any
            // avatar or smiley.
            if(Constants.PACKAGE_NAME.contains("optimize")) {
                builder.setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.ic_notfication_logo
                    )
                )
            }
            // Store the review and its notification data in realm
            realm!!.beginTransaction()
            // The cache row is keyed by the notification id, so a review posted again overwrites
            // its row instead of adding one.
            val notificationCache = NotificationCache()
            notificationCache.id = notificationId
            notificationCache.reviewId = review.idReview
            notificationCache.content = review.reviewBody
            notificationCache.title = review.nameLocation
            notificationCache.rating = review.rating
            notificationCache.shareUrl = review.shareUrl
            notificationCache.responseUrl = review.urlResponse

            realm!!.copyToRealmOrUpdate(notificationCache)
            // Also upserts the review, which the sync already saved, keeping it present before the
            // notify calls.
            realm!!.copyToRealmOrUpdate(review)
            realm!!.commitTransaction()

            // Counts every cached row, not just those from this sync, so the summary total grows
            // with each posted review.
            val notifications = realm!!.where(NotificationCache::class.java).findAll()
            if (notifications.count() > 1) {
                // Add summary notification for the new reviews
                val summaryID = 1336
                val summaryPendingReplyWatchIntent = NotificationCompat.WearableExtender()
                    .setHintHideIcon(true)

                val notificationBuilder = NotificationCompat.Builder(context, channelId)
                    .setGroupSummary(true)
                    .setContentTitle("New reviews")
                    .setContentText("You have ${notifications.count()} new reviews")
                    .setGroup(channelId)
                    .setDeleteIntent(getBroadcastPendingIntent(summaryID, NotificationActionReceiver.DISMISSED))
                    .setContentIntent(getBroadcastPendingIntent(summaryID, NotificationActionReceiver.CONTENT))
                    .setSmallIcon(R.drawable.ic_notfication_logo)
                    .extend(summaryPendingReplyWatchIntent)
                // Subtext is set only on API levels above M, that is Nougat onward.
                if (Build.VERSION.SDK_INT >Build.VERSION_CODES.M)
                {
                    notificationBuilder.setSubText("You have ${notifications.count()} new reviews")
                }
                // Create summary
                val notificationStyle = NotificationCompat.InboxStyle()
                notificationStyle.setBigContentTitle("New reviews")
                var maxInbox = 0

                // The counter is incremented before the test. With 7 rows, lines are added at
                // counts 1–5, the loop breaks at 6, and the summary reads "+2 more". With exactly
                // 5 rows the counter stops at 5 and no summary text is set.
                for (summaryMessage in notifications) {
                    maxInbox++
                    if (maxInbox > 5) break
                    notificationStyle.addLine("${summaryMessage.rating!!}-star review")
                }
                if (maxInbox > 5) {
                    notificationStyle.setSummaryText("+${notifications.count() - 5} more")
                }

                notificationBuilder.setStyle(notificationStyle)
                val summaryNotificationInfo = notificationBuilder.build()
                // The summary is posted before the individual notification, so the group already
                // has its summary when the new child arrives.
                notificationManager.notify(summaryID, summaryNotificationInfo)
            }
            // Posting with the review's id replaces any notification already shown for the same
            // id.
            notificationManager.notify(notificationId, builder.build())
        }
    }

    /**
     * Builds the canned reply choices, filling each template with the reviewer's first name. That
     * is the text before the first space, or the whole name if it has none.
     */
    private fun getResponseArray(context: Context, rating: Int, reviewer: String): Array<String> {
        val positiveReviewResponse = context.resources.getString(R.string.positive_review_response)
        val positiveResponse = String.format(positiveReviewResponse, reviewer.split(" ")[0])
        val negativeReviewResponse = context.resources.getString(R.string.negative_review_response)
        val negativeResponse = String.format(negativeReviewResponse, reviewer.split(" ")[0])
        // The order sets which choice is offered first. A rating of 3 leads with the positive
        // reply, below 3 leads with the negative one, and above 3 offers only the positive reply.
        return when {
            rating == 3 -> arrayOf(positiveResponse, negativeResponse)
            rating < 3 -> arrayOf(negativeResponse, positiveResponse)
            rating > 3 -> arrayOf(positiveResponse)
            else -> arrayOf(positiveResponse, negativeResponse)
        }
    }

    /**
     * Scales against a density of 3. Density 1.5 gives 0.5, halving the downloaded avatar's size.
     */
    private fun getImageFactor(r: Resources): Float {
        val metrics = r.displayMetrics
        return metrics.density / 3f
    }

    private fun getBroadcastPendingIntent(notificationId: Int, action: String): PendingIntent {
        val notificationReplyIntent = Intent(
            applicationContext,
            NotificationActionReceiver::class.java
        )
        // The receiver gets the notification id under this extra, so it can find the matching
        // cache row or cancel the notification.
        notificationReplyIntent.putExtra("com.my.app.notificationId", notificationId)
        notificationReplyIntent.action = action
        // The notification id is the request code, and the action is part of Intent equality. So
        // Content, Delete, Reply and Share for one review get separate PendingIntents, and flag 0
        // keeps an existing matching one.
        return PendingIntent.getBroadcast(
            applicationContext,
            notificationId,
            notificationReplyIntent,
            0
        )
    }

    /**
     * Draws the bitmap onto a fresh ARGB_8888 bitmap of the same size before handing it to the
     * RemoteViews image view.
     */
    private fun setBitmap(
        contentView: RemoteViews,
        imageId: Int,
        bitmap: Bitmap
    ) {
        val mutableBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(mutableBitmap)
        canvas.drawBitmap(
            bitmap, Matrix(), null
        )
        contentView.setImageViewBitmap(imageId, mutableBitmap)
    }

    /**
     * Renders a detached view to a bitmap. It uses the explicit layout size only when the view is
     * already measured and both layout params are positive. Otherwise it measures the view
     * unconstrained and uses the measured size.
     */
    private fun loadBitmapFromView(v: View): Bitmap {
        return if (v.measuredHeight > 0
            && v.layoutParams.width > 0
            && v.layoutParams.height > 0
        ) {
            val b = Bitmap.createBitmap(
                v.layoutParams.width,
                v.layoutParams.height,
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            b
        } else {
            // An UNSPECIFIED spec lets the view report its natural size, since no parent exists to
            // constrain it.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v.measure(measureSpec, measureSpec)
            val b = Bitmap.createBitmap(
                v.measuredWidth,
                v.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val c = Canvas(b)
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            v.draw(c)
            b
        }
    }
}
