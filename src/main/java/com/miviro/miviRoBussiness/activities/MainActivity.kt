/*
 * Hosts a navigation drawer, a filter drawer on the end side and one content frame whose fragment
 * changes with each drawer choice. onCreate opens a Realm instance that stays open until
 * onDestroy, and the drawer actions and review selection read stored User and Review records
 * through it. The drawer listener picks a fragment class, creates it reflectively and puts it in
 * the content frame. Sign-out uses the user API created in onStart, clears local data and opens
 * the login screen. A tapped review goes to the multi-pane fragment, found by its "multipane" tag,
 * or else a detail fragment replaces the list with shared-element transitions and a back-stack
 * entry.
 */
package com.miviro.miviRoBussiness.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.broadwaylab.reviewpushframework.API.FeedbackAuth
import com.broadwaylab.reviewpushframework.API.FeedbackConfiguration
import com.broadwaylab.reviewpushframework.FeedbackDialog
import com.broadwaylab.reviewpushframework.FeedbackType
import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.analytics.EventType
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.fragments.DashboardFragment
import com.miviro.miviRoBussiness.fragments.MultipaneReviewsFragment
import com.miviro.miviRoBussiness.fragments.ReviewDetailFragment
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.DetailsReturnTransition
import com.miviro.miviRoBussiness.utilities.DetailsTransition
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm

import retrofit2.Call
import retrofit2.Callback

/**
 * ReviewListFragment reports tapped review rows back to this activity through
 * onReviewItemSelected.
 */
@Suppress("FoldInitializerAndIfToElvis")
class MainActivity : AppCompatActivity(), ReviewListFragment.OnItemSelectedListener {

    /**
     * Every !! use of this field assumes the call falls between the open in onCreate and the close
     * in onDestroy.
     */
    private var realm: Realm? = null
    /**
     * Holds the fragment chosen from the drawer, and it is replaced on each screen choice.
     */
    var mFragment: Fragment? = null
    private var nvDrawer: NavigationView? = null

    lateinit var mDrawer: DrawerLayout
    lateinit var filterDrawer: NavigationView
    /**
     * Assigned in onStart, so it is only ready after onStart, which is the case by the time the
     * sign-out drawer item can run.
     */
    lateinit var userApiManager: UserApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        realm = Realm.getDefaultInstance()


        mDrawer = findViewById(R.id.drawer_layout)
        nvDrawer = findViewById(R.id.nvView)
        filterDrawer = findViewById(R.id.filterDrawer)
        // The listener has to be installed here because the fresh-start branch below triggers it
        // straight away.
        setupDrawerContent(nvDrawer!!)
        mDrawer.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))


        if (savedInstanceState == null) {
            // On a fresh start this runs the drawer listener as if Reviews had been tapped, which
            // loads the list. After a recreation the fragment manager restores the earlier
            // fragment instead.
            nvDrawer!!.menu.performIdentifierAction(R.id.nav_reviews, 0)
        }


        // Uses the first stored User and shows first name, a space, then last name. With no user
        // the header keeps the text from its layout.
        val user = realm!!.where(User::class.java).findFirst()
        if (user != null) {
            val headerLayout = nvDrawer!!.getHeaderView(0)
            val tvHeaderText: TextView = headerLayout.findViewById(R.id.nav_header_text)
            tvHeaderText.text = user.firstName + " " + user.lastName
        }



        val tvBuildVersion: TextView = findViewById(R.id.versionNumberText)
        try {

            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            tvBuildVersion.text = "Version: $version"
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package can't be found, the version label is left blank and the
            // launch goes on.
            tvBuildVersion.text = ""
            e.printStackTrace()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow pops one back-stack entry, which returns from a detail view opened by
        // onReviewItemSelected. The event counts as handled even when the stack is empty.
        if (item.itemId == android.R.id.home) {


            supportFragmentManager?.popBackStack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back closes the start drawer first, then the end-side filter drawer, and only does the
        // default back action when neither is open.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START)
        } else if (mDrawer.isDrawerOpen(GravityCompat.END)) {
            mDrawer.closeDrawer(GravityCompat.END)
        } else {

            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Created again on every onStart, and the sign-out branch uses whichever instance is
        // current.
        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)

    }

    private fun setupDrawerContent(navigationView: NavigationView) {


        val nav = navigationView.menu.findItem(R.id.nav_notifications)
        val switchCompat = nav.actionView as SwitchCompat
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // The switch starts checked when no preference has been saved yet, because the default is
        // true.
        switchCompat.isChecked = sp.getBoolean(getString(R.string.push_notification_key), true)
        navigationView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // The tag stays empty except for the multi-pane fragment, which
                // onReviewItemSelected looks up by "multipane".
                var tag: String = ""
                var clss: Class<*>? = null

                // This event is tracked on every drawer selection, including the automatic one
                // from onCreate.
                trackSettings()
                when (menuItem.itemId) {
                    R.id.nav_dashboard -> {
                        MiviRo.mixpanelAPI.track("Dashboard Opened");
                        mFragment = DashboardFragment()
                        clss = DashboardFragment::class.java
                    }
                    // twoPaneMode is a boolean resource, so its value can change with the resource
                    // qualifiers of the current configuration.
                    R.id.nav_reviews -> if (resources.getBoolean(R.bool.twoPaneMode)) {
                        Log.e("TAG", "twoPaneMode ON")

                        mFragment = MultipaneReviewsFragment()
                        clss = MultipaneReviewsFragment::class.java
                        tag = "multipane"
                    } else {
                        Log.e("TAG", "twoPaneMode OFF")
                        mFragment = ReviewListFragment()
                        clss = ReviewListFragment::class.java
                    }
                    R.id.nav_notifications -> {

                        // The tracked value is the state the switch is about to take. The toggle
                        // then fires the listener at the end of this method, which saves it.
                        // Because clss stays null, the content frame is left alone.
                        MiviRo.mixpanelAPI.track("Notifications:" + !switchCompat.isChecked);
                        switchCompat.isChecked = !switchCompat.isChecked

                    }
                    R.id.nav_sign_out -> {
                        trackSignOut()
                        val token = Utils.getToken(baseContext)
                        // The unregister call runs in the background. The token is dropped and the
                        // database wiped right after it is queued, without waiting for the reply.
                        userApiManager.unregister(token, Utils.getGCMToken(baseContext)).enqueue(LogoutCallback())
                        Utils.forgetToken(baseContext)
                        // deleteAll inside one transaction removes every stored object, including
                        // the User and the Reviews, so the next login starts with an empty
                        // database.
                        realm!!.beginTransaction()
                        realm!!.deleteAll()
                        realm!!.commitTransaction()
                        val i = Intent(baseContext, LoginActivity::class.java)
                        startActivity(i)
                        // Finishing keeps Back on the login screen from coming back to this
                        // activity.
                        finish()
                    }
                    R.id.nav_support -> sendEmailSupport()

                    R.id.nav_feedback -> {

                        MiviRo.mixpanelAPI.track("Feedback Activity Started");
                        val api_key =  this@MainActivity.resources.getString(R.string.api_key)
                        val api_secret =  this@MainActivity.resources.getString(R.string.api_secret)
                        val location_id = this@MainActivity.resources.getString(R.string.location_id)

                        val user = realm!!.where(User::class.java).findFirst()

                        // With no stored User the safe calls give null, so the name string becomes
                        // "null null" and the email is null.
                        val auth =  FeedbackAuth(api_key,api_secret,location_id,user?.firstName + " " + user?.lastName,user?.email  )


                        val feedbackDialog = FeedbackDialog()

                        val config = FeedbackConfiguration(auth)
                        config.setTitle("Could you please rate your experience with us at MiviRo?")
                        config.setTitleAfterReviewNegative("Thanks!")
                        config.setType(FeedbackType.GENERAL)
                        config.setSitesDescription("Could you tell us about your experience?")
                        config.setPositiveDescription("Could you do us a favor and share this on a review site?")
                        config.setTitlePositiveFeedback("Thanks!")
                        config.setNegativeColor(Color.GRAY)
                        config.setPositiveColor(Color.parseColor("#077FAD"))
                        config.setButtonNoText("No")
                        feedbackDialog.setConfiguration(config)

                        feedbackDialog.show(fragmentManager, "FeedbackDialog")

                    }

                }
                // Only the Dashboard and Reviews branches set clss. Other items leave the content
                // frame as it is but are still checked and titled.
                if (clss != null) {

                    try {
                        // A new instance from the no-arg constructor replaces the one made in the
                        // when branch. If that fails, the branch's instance is kept.
                        mFragment = clss.newInstance() as Fragment

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                   // There is no addToBackStack here, so Back from a drawer screen leaves the
                   // activity instead of going to the earlier screen.
                   supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.flContent, mFragment!!,tag)
                        .commit()
                }
                // Highlight the selected item
                menuItem.isChecked = true
                // Set action bar title
                title = menuItem.title
                // Close the navigation drawer
                mDrawer.closeDrawers()
                return true
            }
        })
        // Saves the new state on every change, whether the user taps the switch or the toggle in
        // the notifications branch causes it.
        switchCompat.setOnCheckedChangeListener { _, b -> sp.edit().putBoolean(getString(R.string.push_notification_key), b).apply() }
    }

    /**
     * Often runs after the activity has already finished. Any HTTP response, including error
     * codes, counts as success for the unregister event, and failures are only logged.
     */
    private inner class LogoutCallback : Callback<Response> {
        override fun onFailure(call: Call<Response>, t: Throwable) {
            val message = t.message
            if (message != null) {
                Log.d("TAG", message)
            }
        }

        override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
            trackUnregister()
        }
    }


    private fun trackUnregister() {

        MiviRo.mixpanelAPI.track("Unregistered notifications after logout");
    }


    private fun trackSignOut() {

        MiviRo.mixpanelAPI.track("User signed out");
    }


    /**
     * Sends two separate events each time it is called.
     */
    private fun trackSettings() {

        MiviRo.mixpanelAPI.track(EventType.SETTINGS.type);
        MiviRo.mixpanelAPI.track("Settings opened");
    }


    private fun sendEmailSupport() {

        MiviRo.mixpanelAPI.track("Support email requested on default email application");
        try {
            val intent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
            // Intent's setType clears the mailto data set in the constructor, so the chooser lists
            // apps that handle this MIME type.
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(getString(R.string.email_for_support)))
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_for_email_support))
            startActivity(Intent.createChooser(intent, getString(R.string.chooser_tittle)))
        } catch (ex: ActivityNotFoundException) {
            // With no app able to send, only a log entry is written and the user sees nothing.
            Log.e("TAG", "No Activity found for send service")
        }

    }

    /**
     * In dual-pane mode the tap is passed on. In single-pane mode the list is replaced by a detail
     * fragment, and the row's views animate into it.
     */
    override fun onReviewItemSelected(reviewId: String, binding: ReviewListItemBinding) {
        Log.e("TAG", "MainActivity onReviewItemSelected: $reviewId")

        // check whether single or dual pane is required
        val reviewDetailFragment: ReviewDetailFragment
        val args: Bundle

        // The single-pane path uses !! on this result, so it assumes the id in the tapped row
        // exists in Realm.
        val review = realm!!.where(Review::class.java).equalTo("idReview", reviewId).findFirst()

        // launch details view
        // Check if dualpane view
        val multiPaneFragment = supportFragmentManager.findFragmentByTag("multipane") as MultipaneReviewsFragment?
        if (multiPaneFragment != null)
            // The multi-pane fragment handles the tap itself, so no transaction is made here.
            multiPaneFragment.onReviewItemSelected(reviewId, binding)
        else {
// Single pane now
            reviewDetailFragment = ReviewDetailFragment()
            args = Bundle()

            // The detail fragment gets the review id under the key "idReview".
            args.putString("idReview", review!!.idReview)
            reviewDetailFragment.arguments = args

            // Transition properties are only set on API 21 and above. On older versions the swap
            // happens without these animations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                reviewDetailFragment.sharedElementEnterTransition = DetailsTransition()
                reviewDetailFragment.enterTransition = Fade()
                val manager = supportFragmentManager
                // Assumes the first fragment attached is the ReviewListFragment, which holds in
                // single-pane mode because the drawer put only that list into the frame.
                val fragment = manager.fragments[0]
                (fragment as ReviewListFragment).setExitTransition()
                reviewDetailFragment.sharedElementReturnTransition = DetailsReturnTransition()
            }


            // Check if enabled
            val vStoreTitle: TextView
            val vAuthorAvatar: ImageView
            val vPlatformImage: ImageView
            val vAuthorName: TextView
            val vRating: RatingBar
            val vReview: TextView
            val vLocation: TextView
            val vHumanElapsingTime: TextView
            val vRepliedBadge: ImageView
            val vReviewThumb: ImageView
            // A row has separate view sets for published and disabled reviews. The shared elements
            // use the set that fits this review's published flag, so the animation starts from the
            // views that are showing.
            if (review.published) {
                vStoreTitle = binding.reviewStoreName
                vAuthorAvatar = binding.reviewAuthorAvatar
                vPlatformImage = binding.reviewPlatformBadge
                vAuthorName = binding.reviewAuthorName
                vRating = binding.reviewRating
                vReview = binding.reviewBodySnippet
                vLocation = binding.reviewLocation
                vHumanElapsingTime = binding.reviewTimeElapsed
                vRepliedBadge = binding.reviewRepliedBadge
                vReviewThumb = binding.reviewImageThumb
            } else {
                vStoreTitle = binding.reviewStoreNameDisabled
                vAuthorAvatar = binding.reviewAuthorAvatarDisabled
                vPlatformImage = binding.reviewPlatformBadgeDisabled
                vAuthorName = binding.reviewAuthorNameDisabled
                vRating = binding.reviewRatingDisabled
                vReview = binding.reviewBodySnippetDisabled
                vLocation = binding.reviewLocationDisabled
                vHumanElapsingTime = binding.reviewTimeElapsedDisabled
                vRepliedBadge = binding.reviewRepliedBadgeDisabled
                vReviewThumb = binding.reviewImageThumbDisabled
            }

            // Each addSharedElement links a row view to the view in the incoming fragment with the
            // same transition name. The back-stack entry lets Back or Up reverse the change to the
            // list.
            supportFragmentManager.beginTransaction()
                    .addSharedElement(vStoreTitle, "store_title")
                    .addSharedElement(vAuthorAvatar, "author_avatar")
                    .addSharedElement(vPlatformImage, "social_platform")
                    .addSharedElement(vAuthorName, "author_name")
                    .addSharedElement(vRating, "rating")
                    .addSharedElement(vReview, "review_body")
                    .addSharedElement(vLocation, "store_location")
                    .addSharedElement(vHumanElapsingTime, "time_elapsed")
                    .addSharedElement(vRepliedBadge, "review_replied")
                    .addSharedElement(vReviewThumb, "review_image")
                    .replace(R.id.flContent, reviewDetailFragment)
                    .addToBackStack(null).commit()
        }
    }


    override fun onDestroy() {
        // Closes the instance opened in onCreate. Any later !! use of realm in this activity would
        // then hit a closed Realm.
        realm!!.close()
        super.onDestroy()
    }
}
