/*
 * Exposes one review and the current user to data binding: getters read and lightly format fields
 * of the Review, click-listener factories start the reply, email, browser or gallery screens, and
 * companion binding adapters load images with Picasso. Every getter except reviewRating
 * force-unwraps the review, so despite the nullable constructor type a non-null Review is
 * expected, and imageUrl, isImageVisible and onClickImage also need a non-null image list. Nothing
 * is cached, so each binding read goes back to the review.
 */
package com.miviro.miviRoBussiness.viewmodel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ImageView

import androidx.databinding.BaseObservable
import androidx.databinding.BindingAdapter

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.FullScreenImageGalleryActivity
import com.miviro.miviRoBussiness.activities.ReviewReplyActivity
import com.miviro.miviRoBussiness.activities.WebBrowserActivity
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.utilities.CircleTransform
import com.miviro.miviRoBussiness.utilities.Utils
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ReviewDetailViewModel(private val mContext: Context, private val mReview: Review?, private val mUser: User) : BaseObservable() {


    val reviewLocationName: String?
        get() = mReview!!.nameLocation

    val avatarImageUrl: String?
        get() = mReview!!.imageReviewer


    val imageUrl: String?
        get() {
            // Yields the large URL of the first image, or "" for an empty list; loadImage skips
            // empty strings, so no request is made in that case.
            return if (mReview!!.images!!.size > 0) {
                mReview.images!![0]!!.large
            } else ""
        }

    val socialPlatformImageUrl: String?
        get() = mReview!!.iconProfile

    /**
     * A null nameProfile becomes "", which still passes the avatar adapter's null check but fails
     * the "miviro" match, so the avatar URL is loaded directly.
     */
    val namePlatform: String?
        get() = if (mReview!!.nameProfile == null) "" else mReview.nameProfile


    val reviewerName: String?
        get() = mReview!!.nameReviewer


    val reviewBody: String?
        get() = mReview!!.reviewBody

    /**
     * The only getter that tolerates a null review; the -1 it then returns is below 3, so the
     * avatar adapter would pick the sad face.
     */
    val reviewRating: Int
        get() = mReview?.rating ?: -1

    val reviewLocation: String?
        get() = mReview!!.placeLocation

    val reviewTimeElapsed: String?
        get() = Utils.getTimeElapsedFrom(mReview!!.timeReview, mContext)


    /**
     * hasResponse is checked before touching response, whose user is force-unwrapped; a user value
     * of "Owner" gives "Reply from Owner".
     */
    val reviewReplyAuthorText: String
        get() = if (hasResponse())
            "Reply from " + mReview!!.response!!.user!!
        else
            "Reply"


    val reviewResponse: String?
        get() = if (hasResponse()) mReview!!.response!!.response else null

    val isImageVisible: Boolean
        get() = mReview!!.images!!.size > 0

    /**
     * Delegates to Review.hasResponse; the reply getters above use it to decide whether response
     * may be read.
     */
    fun hasResponse(): Boolean {
        return mReview!!.hasResponse()
    }

    fun onClickReply(): View.OnClickListener {
        return View.OnClickListener {
            // Without the create-response permission, the in-app reply screen is used only if
            // MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION is set; otherwise the reply goes to
            // urlResponse by email or in the web browser.
            if (mUser.userPermissions == null || !mUser.userPermissions!!.isResponseManagementCreate)
                if (!MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION) {
                    // urlResponse counts as email when the whole string matches the platform email
                    // pattern or when it starts with "mailto:"; anything else is treated as a web
                    // address.
                    if (Patterns.EMAIL_ADDRESS.matcher(mReview!!.urlResponse!!).matches()
                            || mReview.urlResponse!!.startsWith("mailto:")) {
                        // strip an optional "mailto:" prefix and hand the address to a mail app
                        try {
                            var mail = mReview.urlResponse
                            if (mail!!.startsWith("mailto:"))
                                // indexOf gives the start of the prefix and adding 7 skips its
                                // seven characters, so only the address after it remains.
                                mail = mail.substring(mail.indexOf("mailto:") + 7)
                            val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
                            emailIntent.type = "message/rfc822"
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.subject_for_email_non_third_review))
                            // Locale.US keeps the yyyy-MM-dd digits and separators fixed whatever
                            // the device locale; timeReview goes to Date as milliseconds since the
                            // epoch.
                            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                            val dateString = sdf.format(Date(mReview.timeReview))
                            // The body starts with two blank lines, then location name, rating as
                            // "4 / 5", review text and date, each on its own line.
                            val messageBody = "\n\n" + mReview.nameLocation + "\n" +
                                    mReview.rating + " / 5\n" +
                                    mReview.reviewBody + "\n" +
                                    dateString
                            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody)
                            mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.chooser_tittle)))
                        } catch (ex: ActivityNotFoundException) {
                            Log.e("MiviRo_business", "No Activity found for send service")
                        }


                    } else {
                        // Any non-email urlResponse is passed unchanged to the in-app browser
                        // under the "URL" extra.
                        val urlIntent = Intent(mContext, WebBrowserActivity::class.java)
                        urlIntent.putExtra("URL", mReview.urlResponse)
                        mContext.startActivity(urlIntent)
                    }
                    // Returning here stops the in-app reply screen below from opening as well.
                    return@OnClickListener
                }

            // Reached when the user has create permission or the allow flag is set; the screen
            // gets the review id under "review_id".
            val replyReviewIntent = Intent(mContext, ReviewReplyActivity::class.java)
            replyReviewIntent.putExtra("review_id", mReview!!.idReview)
            mContext.startActivity(replyReviewIntent)
        }
    }

    fun onClickImage(): View.OnClickListener {
        return View.OnClickListener {
            val displayFullScreenImage = Intent(mContext, FullScreenImageGalleryActivity::class.java)
            val list = ArrayList<String>()
            // Collects the large URL of every image in list order, passed to the gallery under
            // "images".
            for (image in mReview!!.images!!) {
                list.add(image!!.large!!)
            }
            displayFullScreenImage.putStringArrayListExtra("images", list)
            mContext.startActivity(displayFullScreenImage)
        }
    }


    companion object {

        /**
         * With requireAll = false, missing attributes arrive as null or 0; a missing rating of 0
         * therefore gives the sad face. When namePlatform is null nothing is loaded, so the view
         * keeps its previous image. The platform match ignores case.
         */
        @JvmStatic
        @BindingAdapter(value = ["avatarImageUrl", "namePlatform", "reviewRating"], requireAll = false)
        fun loadAvatarImage(imageView: ImageView, avatarImageUrl: String?,
                            namePlatform: String?, reviewRating: Int) {
            if (namePlatform != null) {
                if (namePlatform.equals("miviro", ignoreCase = true)) {
                    // For the "miviro" platform the default user image, or none, is swapped for a
                    // mood face from the rating: above 3 happy, exactly 3 meh, below 3 sad.
                    if (avatarImageUrl?.contains("default-user-image.png") ?: true) {
                        // For example rating 5 or 4 gives happy, 3 gives meh, and 2, 0 or -1 give
                        // sad.
                        val drawable = if (reviewRating > 3) R.drawable.ic_happy_smile else if (reviewRating == 3) R.drawable.ic_meh_smile else if (reviewRating < 3) R.drawable.ic_sad_smile else R.drawable.ic_happy_smile
                        // Every avatar load shows the placeholder while loading, then crops the
                        // image to a circle resized to 48 by 48 pixels.
                        Picasso.get().load(drawable).placeholder(R.drawable.placeholder).transform(CircleTransform()).resize(48, 48).into(imageView)
                    } else {
                        Picasso.get().load(avatarImageUrl).placeholder(R.drawable.placeholder).
                                transform(CircleTransform()).resize(48, 48).into(imageView)
                    }
                } else {
                    Picasso.get().load(avatarImageUrl).placeholder(R.drawable.placeholder).
                            transform(CircleTransform()).resize(48, 48).into(imageView)
                }

            }
        }

        @JvmStatic
        @BindingAdapter(value = ["image"])
        fun loadImage(imageView: ImageView, url: String?) {
            // A null or empty URL leaves the ImageView showing whatever it held before.
            if (!TextUtils.isEmpty(url))
                Picasso.get().load(url).into(imageView)
        }

        @JvmStatic
        @BindingAdapter(value = ["socialPlatformImageUrl"])
        fun loadSocialPlatformImage(imageView: ImageView, url: String?) {
            // Unlike loadImage, the URL is not checked for emptiness; the app icon is shown as
            // placeholder while the request runs.
            Picasso.get().load(url).placeholder(R.drawable.icon_miviro).into(imageView)

        }

    }


}
