/*
 * Exposes one Review's fields to a data-bound list row and handles that row's taps and swipes.
 * Nearly every getter reads the wrapped review directly, and most use non-null assertions, so
 * missing fields throw instead of defaulting. The publish flag is the only value written back, and
 * that write goes through a Realm transaction. The handlers turn review data into Intent extras
 * and start screens from the given Context. The companion binding adapters load the row's images
 * with Picasso, based on the values the getters supply.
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
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.utilities.CircleTransform
import com.miviro.miviRoBussiness.utilities.Utils
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * The Context is used both to start every activity and to read string resources, so it must be
 * able to launch activities.
 */
class ReviewItemViewModel(private val mContext: Context,
                          private val mReview: Review) : BaseObservable() {

    val reviewId: String?
        get() = mReview!!.idReview


    val avatarImageUrl: String?
        get() = mReview!!.imageReviewer

    val namePlatform: String
        get() = mReview!!.nameProfile ?: ""

    val socialPlatformImageUrl: String?
        get() = mReview!!.iconProfile



    val thumbUrl: String?
        get() = if (mReview!!.images!!.size > 0) mReview!!.images!![0]!!.thumb else ""

    val reviewerName: String?
        get() = mReview!!.nameReviewer

    val reviewBody: String?
        get() = mReview!!.reviewBody

    val reviewRating: Int
        get() = mReview!!.rating

    val reviewLocationName: String?
        get() = mReview!!.nameLocation

    val reviewLocation: String?
        get() = mReview!!.placeLocation

    val reviewTimeElapsed: String
        get() = Utils.getTimeElapsedFrom(mReview!!.timeReview, mContext)

    val isReviewPublishable: Boolean
        get() = mReview!!.publishable

    fun hasResponse(): Boolean {
        return mReview!!.hasResponse()
    }

    var isReviewPublished: Boolean
        get() = mReview!!.published
        set(isPublished) {
            // The assignment sits between beginTransaction and commitTransaction so the change is
            // written inside a Realm write transaction on the default instance, which is closed
            // once the commit is done.
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            mReview!!.published = isPublished
            realm.commitTransaction()
            realm.close()
        }

    /**
     * Uses the same size test as thumbUrl, so the thumbnail is visible exactly when thumbUrl
     * returns a real first-image thumb.
     */
    val isImageThumbVisible: Boolean
        get() = mReview!!.images!!.size > 0

    fun onClickReview(binding: ReviewListItemBinding, listener: ReviewListFragment.OnItemSelectedListener): View.OnClickListener {
        // The listener is only built here; the review id is read and asserted non-null when the
        // row is clicked, not when the listener is created.
        return View.OnClickListener { listener.onReviewItemSelected(mReview!!.idReview!!, binding) }
    }


    /**
     * Branches are tried in order: create-response permission, then the global reply flag, then an
     * email-style urlResponse, and finally opening urlResponse in the in-app browser; both the
     * email and browser branches require urlResponse to be non-null.
     */
    fun onReplySwipe(user: User) {


        if (user.userPermissions != null && user.userPermissions!!.isResponseManagementCreate) {
            //Si el usuario tiene permiso para responder
            //usamos la opción ReviewReplyActivity
            val intent = Intent(mContext, ReviewReplyActivity::class.java)
            intent.putExtra("review_id", mReview!!.idReview)
            mContext.startActivity(intent)
        } else {
            //El usuario no tiene permiso para responder
            if (MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION) {
                //usamos la opción ReviewReplyActivity aunque no haya permiso
                val intent = Intent(mContext, ReviewReplyActivity::class.java)
                intent.putExtra("review_id", mReview!!.idReview)
                mContext.startActivity(intent)
            } else {
                if (Patterns.EMAIL_ADDRESS.matcher(mReview!!.urlResponse!!).matches() ||
                        mReview!!.urlResponse!!.startsWith("mailto:")) {
                    //Si la respuesta es por email
                    //mandamos un mail con los datos de la review
                    try {

                        var email = mReview!!.urlResponse
                        //Si la url ya tiene el mailto:
                        if (email!!.startsWith("mailto:")) {
                            // The 7 skips the length of the mailto: prefix, so "mailto:name"
                            // becomes "name" before it is put in the recipient array.
                            email = mReview!!.urlResponse!!.substring(email.indexOf("mailto:") + 7)
                        }

                        // The message/rfc822 type narrows the chooser to mail apps; if no activity
                        // can handle it, the exception below is only logged and nothing else
                        // happens.
                        val emailIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
                        emailIntent.type = "message/rfc822"
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.subject_for_email_non_third_review))

                        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                        // The body starts with two blank lines, followed by location, rating as
                        // for example "4 / 5", review text and the review date, with timeReview
                        // read as epoch milliseconds and formatted like 2020-01-31 using
                        // Locale.US.
                        val text = ("\n\n" + mReview!!.nameLocation + "\n"
                                + mReview!!.rating + " / 5\n"
                                + mReview!!.reviewBody + "\n"
                                + format.format(Date(mReview!!.timeReview)))

                        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
                        mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.chooser_tittle)))
                    } catch (ex: ActivityNotFoundException) {
                        Log.e("MiviRo_business", "No Activity found for send service")
                    }

                } else {
                    //La respuesta es por url: la abrimos en el navegador interno
                    val intent = Intent(mContext, WebBrowserActivity::class.java)
                    // The raw urlResponse is passed unchanged, including any scheme it carries.
                    intent.putExtra("URL", mReview!!.urlResponse)
                    mContext.startActivity(intent)


                }
            }

        }


    }

    fun onClickImageThumb(): View.OnClickListener {
        return View.OnClickListener {
            val intent = Intent(mContext, FullScreenImageGalleryActivity::class.java)
            val strings = ArrayList<String>()
            // Every image's large URL is collected in list order, so the gallery receives the same
            // sequence as the review's images; any null image or null large URL throws.
            for (image in mReview!!.images!!) {
                strings.add(image!!.large!!)
            }
            intent.putStringArrayListExtra("images", strings)
            mContext.startActivity(intent)
        }
    }

    companion object {


        /**
         * With requireAll false, any attribute not set in the layout arrives as its default, null
         * for strings and 0 for the rating. A null platform therefore loads nothing, and a rating
         * of 0 picks the sad face.
         */
        @JvmStatic
        @BindingAdapter(value = ["avatarImageUrl", "namePlatform", "reviewRating"], requireAll = false)
        fun loadAvatarImage(imageView: ImageView, avatarImageUrl: String?, namePlatform: String?, reviewRating: Int) {
            if (namePlatform != null) {
                // Only a miviro review whose avatar is missing or is the default user image gets a
                // rating face: 4 or 5 gives happy, 3 gives meh and 2 gives sad; every other case
                // loads the avatar URL.
                if (namePlatform.equals("miviro", ignoreCase = true)) {
                    //Caso particular, no hay imagen de usuario
                    if (avatarImageUrl?.contains("default-user-image.png") ?: true) {
                        //Cargamos los drawables según la calificación.
                        val resourceId: Int

                        if (reviewRating > 3) {
                            resourceId = R.drawable.ic_happy_smile
                        } else if (reviewRating == 3) {
                            resourceId = R.drawable.ic_meh_smile
                        } else if (reviewRating < 3) {
                            resourceId = R.drawable.ic_sad_smile
                        } else {
                            resourceId = R.drawable.ic_happy_smile
                        }
                        // All three load paths share the same placeholder, circle crop and 48 by
                        // 48 resize, so rows look alike whichever source is used.
                        Picasso.get()
                                .load(resourceId)
                                .placeholder(R.drawable.placeholder)
                                .transform(CircleTransform())
                                .resize(48, 48)
                                .into(imageView)

                    } else {
                        Picasso.get()
                                .load(avatarImageUrl)
                                .placeholder(R.drawable.placeholder)
                                .transform(CircleTransform())
                                .resize(48, 48)
                                .into(imageView)
                    }
                } else {
                    Picasso.get()
                            .load(avatarImageUrl)
                            .placeholder(R.drawable.placeholder)
                            .transform(CircleTransform())
                            .resize(48, 48)
                            .into(imageView)
                }
            }
        }

        @JvmStatic
        @BindingAdapter("socialPlatformImageUrl")
        fun loadSocialPlatformImage(imageView: ImageView, url: String?) {
            // The miviro icon is shown while the platform icon loads.
            Picasso.get().load(url).placeholder(R.drawable.icon_miviro).into(imageView)

        }

        @JvmStatic
        @BindingAdapter("imageThumb")
        fun loadThumbImage(imageView: ImageView, url: String?) {
            // A null or empty URL, such as the empty string thumbUrl returns when there are no
            // images, skips the Picasso request entirely.
            if (!TextUtils.isEmpty(url))
                Picasso.get().load(url).into(imageView)
        }
    }
}
