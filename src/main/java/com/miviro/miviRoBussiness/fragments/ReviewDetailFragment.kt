/*
 * Shows one stored review, looked up by the "idReview" argument, binds it to a
 * ReviewDetailViewModel, and offers menu actions to toggle publishing and to share. In single-pane
 * layout the toolbar becomes the activity's action bar and the options-menu callbacks handle
 * clicks. In two-pane layout the toolbar inflates its own menu and handles clicks in a listener.
 * Either way a publish click flips mIsPublished, writes it to the Realm review, then sends it to
 * the server through userApiManager, which onStart creates. The Realm instance opened in onCreate
 * and closed in onDestroy brackets every query and write.
 */
package com.miviro.miviRoBussiness.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.analytics.EventType
import com.miviro.miviRoBussiness.databinding.FragmentDetailBinding
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils
import com.miviro.miviRoBussiness.viewmodel.ReviewDetailViewModel
import io.realm.Realm
import io.realm.RealmQuery
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class ReviewDetailFragment: Fragment() {

    private lateinit var mViewModel: ReviewDetailViewModel
    private lateinit var mToolbar: Toolbar
    private lateinit var mDrawerArrow: DrawerArrowDrawable
    /**
     * mReview is a live object of this instance, so changes to it must run inside this instance's
     * transactions.
     */
    private var realm: Realm? = null
    /**
     * Stays null when no stored review matches the id; then no view model is bound and no menu
     * actions are wired.
     */
    private var mReview:Review?=null
    /**
     * Chooses the menu resource: detail_1st_party, which holds the published check item, or
     * detail_3rd_party.
     */
    private var mIsPublishable : Boolean = false
    /**
     * Mirrors the review's published flag; each publish click flips it, and it drives the item's
     * checked state.
     */
    private var mIsPublished : Boolean = false
    lateinit var userApiManager: UserApi
    /**
     * Read from the "from_notification" argument and false when absent; it switches back
     * navigation from popping to starting MainActivity.
     */
    private var fromNotification: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        realm = Realm.getDefaultInstance()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: FragmentDetailBinding = DataBindingUtil
            .inflate(inflater, R.layout.fragment_detail, container, false)


        val rootView = binding.root
        var idReview: String? = ""
        val arguments = arguments
        if (arguments != null) {
            idReview = arguments.getString("idReview")
            fromNotification = arguments.getBoolean("from_notification", false )
        }
        mToolbar = binding.detailToolbar

        // Only in single-pane mode does the toolbar get the drawer-arrow icon and its own
        // navigation handling.
        if (!this.resources.getBoolean(R.bool.twoPaneMode)) {

            mDrawerArrow = DrawerArrowDrawable(context!!)
            mDrawerArrow.color = ContextCompat.getColor(context!!, android.R.color.white)
            mToolbar.navigationIcon = mDrawerArrow

            mToolbar.setNavigationOnClickListener {

                if (!this.fromNotification) {
                    // Animates progress from 1 (arrow) to 0 (hamburger); the back press runs only
                    // from onAnimationEnd, so navigation waits for the animation.
                    val animator = ObjectAnimator.ofFloat(mDrawerArrow, "progress", 1f, 0f)
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            activity!!.onBackPressed()
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            // ignore
                        }

                        override fun onAnimationStart(animator: Animator) {
                            // ignore
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                            // ignore
                        }
                    })
                    animator.start()
                }
                else {
                    // Opened from a notification, it starts MainActivity and finishes the current
                    // activity instead of going back.
                    val intent = Intent(this@ReviewDetailFragment.context,MainActivity::class.java)
                    startActivity(intent)
                    activity!!.finish()
                }

            }
            // Sets the icon to its arrow shape as soon as the view is built.
            syncActionBarArrowState()
        }

        val query: RealmQuery<Review> = realm!!.where(Review::class.java)
        // findFirst returns null when nothing matches, and the let block below is then skipped.
        mReview = query.equalTo("idReview",idReview).findFirst()

        mReview?.let{
            trackReviewDetail(it)
            val queryHeader: RealmQuery<User> = realm!!.where(User::class.java)
            // Takes the first stored User with no filter; the !! below throws if none is stored.
            val userResult = queryHeader.findFirst()
            mIsPublishable=it.publishable
            mIsPublished=it.published
            mViewModel= ReviewDetailViewModel(activity!!,it,userResult!!)
            binding.viewModel = mViewModel
            if (!this.resources.getBoolean(R.bool.twoPaneMode)) {
                (activity as AppCompatActivity).setSupportActionBar(mToolbar)

                // The menu is built later by onCreateOptionsMenu and onPrepareOptionsMenu, which
                // read the two flags set just above.
                setHasOptionsMenu(true)
            } else {

                if(mIsPublishable) {
                    mToolbar.inflateMenu(R.menu.detail_1st_party)
                    if(mIsPublishable) {
                        val item = mToolbar.menu.findItem(R.id.menu_item_published)
                        item.setChecked(mIsPublished)

                    }

                } else {
                    mToolbar.inflateMenu(R.menu.detail_3rd_party)
                }
                // This toolbar is not the action bar, so its clicks arrive here and not in
                // onOptionsItemSelected; both copies of the publish and share logic must change
                // together.
                mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {

                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        when (item.itemId) {
                            R.id.menu_item_published -> {
                                // The check mark takes the negated old flag, then the flag flips;
                                // for example, false makes the item checked, the flag true, Realm
                                // true, and the request true.
                                item.isChecked = !mIsPublished
                                mIsPublished = !mIsPublished
                                // A managed Realm field can only change inside a transaction; it
                                // is committed before the request, so the local value is set
                                // whatever the server replies.
                                realm!!.beginTransaction()
                                mReview!!.published = mIsPublished
                                realm!!.commitTransaction()
                                doSetPublishedRequest(mIsPublished)
                                return true
                            }
                            R.id.menu_item_share -> {
                                startActivity(Intent.createChooser(getShareIntent(mReview!!), resources.getText(R.string.share_via)))
                                return true
                            }
                        }

                        return false
                    }
                })
            }
        }

        return rootView
    }

    /**
     * Sends an event of type REQUEST_REVIEW_PREVIEW with the review's fields; a JSONException is
     * printed and the event is still sent with whatever properties were added.
     */
    private fun trackReviewDetail(review:Review) {
        val propsJson : JSONObject = JSONObject()
        try {
            propsJson.put("Id Reviewed",review.idReview)
            propsJson.put("Reviewer Name",review.nameReviewer)
            propsJson.put("Location Name",review.nameLocation)
            propsJson.put("Rating",review.rating)
            propsJson.put("ReviewBody",review.reviewBody)
            propsJson.put("Review TIme",review.timeReview)
            propsJson.put("Place Name",review.namePlace)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        MiviRo.mixpanelAPI.track(EventType.REQUEST_REVIEW_PREVIEW.type,propsJson )
    }



    private fun syncActionBarArrowState() {
        // With a single value the animator runs from the current progress to 1.
        ObjectAnimator.ofFloat(mDrawerArrow, "progress", 1f).start()
    }

    override fun onStart() {
        super.onStart()
        // Recreated on each start; doSetPublishedRequest uses it, and it is reached only from menu
        // clicks on a started fragment.
        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)
    }

    /**
     * mIsPublishable is already set in onCreateView before setHasOptionsMenu, so the matching menu
     * resource is inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if(mIsPublishable) {
            inflater.inflate(R.menu.detail_1st_party, menu)

        }else {
            inflater.inflate(R.menu.detail_3rd_party, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)

    }

    /**
     * Runs whenever the menu is shown, so the check mark follows mIsPublished after each toggle.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if(mIsPublishable) {
            val item = menu.findItem(R.id.menu_item_published)
            item.setChecked(mIsPublished)

        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Records a share event, then builds a plain-text ACTION_SEND intent carrying the review's
     * shareUrl; idReview!! throws if the id is null.
     */
    private fun getShareIntent(review:Review) : Intent {

        MiviRo.mixpanelAPI.track(
            "Sharing Review " + review.idReview!!
        )

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, review.shareUrl)
        }

        return sendIntent
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar is the action bar here, so its Up arrow arrives as home: outside the
                // notification case it goes back.
                if (fromNotification) {
                    val intentMain = Intent(context,MainActivity::class.java)
                    startActivity(intentMain)
                    activity!!.finish()
                } else {
                    activity!!.onBackPressed()
                }

                true
            }
            // Same steps as the two-pane toolbar listener.
            R.id.menu_item_published -> {
                item.isChecked = !mIsPublished
                mIsPublished = !mIsPublished
                realm!!.beginTransaction()
                mReview!!.published = mIsPublished
                realm!!.commitTransaction()
                doSetPublishedRequest(mIsPublished)
                true
            }
            R.id.menu_item_share -> {
                startActivity(Intent.createChooser(getShareIntent(mReview!!), resources.getText(R.string.share_via)))
                true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The callback keeps the id and status sent with this call, so its event reports the value
     * requested even if the user toggles again before the reply.
     */
    private fun doSetPublishedRequest(status:Boolean) {
        val token = Utils.getToken(context!!)
        val call = userApiManager.setPublished(mReview!!.idReview!!, token, status)
        call.enqueue(BasicCallback(mReview!!.idReview!!,status))
    }

    /**
     * Retrofit calls onResponse for any HTTP reply, error statuses included, so the event records
     * the requested status, not a confirmed one.
     */
    private inner class BasicCallback(val reviewId:String, val published:Boolean) : Callback<Response> {
        override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
            MiviRo.mixpanelAPI.track(
                "Review " + reviewId + " published: " + published
            )
        }

        override fun onFailure(call: Call<Response>, t: Throwable) {
            // Only logged; the Realm value already written is left as it is.
            Log.d("TAG", t.message ?: t.toString())
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate; mReview can no longer be read after this.
        realm!!.close()
    }

}
