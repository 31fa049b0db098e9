/*
 * Shows the company's reviews from a local Realm table that is filled by server requests, and
 * drives the right-hand filter drawer that narrows that list. Setting up the drawer adds one
 * checkbox row per company site, next to four fixed checkbox rows. The filter button turns every
 * checked box into rating, site and "no_response" strings. It then empties the Realm review table
 * and sends a new request tagged with a fresh requestId. exitFilterMode undoes all of this and
 * reloads the unfiltered list. GetReviewsRequestListener writes a response to Realm only if its id
 * still equals requestId, so a response to an older request is dropped.
 */
package com.miviro.miviRoBussiness.fragments.reviewListFragment

import android.animation.ObjectAnimator
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.Fade
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.fragments.ReviewDetailFragment
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.ReviewList
import com.miviro.miviRoBussiness.models.Sites
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm
import io.realm.RealmResults

import java.util.ArrayList
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException

class ReviewListFragment : ReviewListFragmentBase(ArrayList()) {

    companion object {
        val DETAIL_REQUEST_CODE = 1337
    }

    /**
     * Filter drawer most recently passed to setupFilterDrawerContent.
     */
    private var navigationView: NavigationView? = null
    /**
     * Set by exitFilterMode and read by the next accepted response, which scrolls the list back to
     * the top once and then clears the flag.
     */
    private var shouldReturnToStart: Boolean = false
    private var firstTime: Boolean = true
    /**
     * Menu items created for sites during the latest drawer setup. The list is cleared at the
     * start of each setup, and exitFilterMode unchecks every item in it.
     */
    private val siteMenuItems = ArrayList<MenuItem>()

    /**
     * The query starts from every Review in Realm; CallbackInteractionsHelper decides how the
     * drawer state narrows it.
     */
    override fun getFilteredResults(filterDrawer: NavigationView): RealmResults<Review> {
        return CallbackInteractionsHelper.getReviews(filterDrawer, realm.where(Review::class.java))
    }

    /**
     * Requires the first four drawer menu items to carry AppCompatCheckBox action views. The
     * filter button maps them, in order, to ratings "4,5", rating "3", ratings "1,2" and the
     * "no_response" filter.
     */
    override fun setupFilterDrawerContent(filterDrawer: NavigationView) {
        navigationView = filterDrawer
        siteMenuItems.clear()
        val filterButton = filterDrawer.rootView.findViewById<AppCompatButton>(R.id.filterDrawerButton)
        val checkboxLayout1 = filterDrawer.menu.getItem(0)
        val withCheck1 = checkboxLayout1.actionView as AppCompatCheckBox
        val checkboxLayout2 = filterDrawer.menu.getItem(1)
        val withCheck2 = checkboxLayout2.actionView as AppCompatCheckBox
        val checkboxLayout3 = filterDrawer.menu.getItem(2)
        val withCheck3 = checkboxLayout3.actionView as AppCompatCheckBox
        val checkboxLayout4 = filterDrawer.menu.getItem(3)
        val withCheck4 = checkboxLayout4.actionView as AppCompatCheckBox
        // Site rows come from the first stored UserCompanyInfo; if there is none, only the fixed
        // rows remain.
        val companyInfo = realm.where(UserCompanyInfo::class.java).findFirst()

        companyInfo?.let {
            for (site: Sites in it.sites) {
                // The site id doubles as the menu item id, so any existing row for the site is
                // removed before adding it. This gives the new row a listener bound to this setup
                // and records it in siteMenuItems.
                if (filterDrawer.menu.findItem(site.id!!) != null) {
                    filterDrawer.menu.removeItem(site.id!!)
                }

                if (filterDrawer.menu.findItem(site.id!!) == null) {
                    // Group 0 and order 0 place site rows among the fixed rows; the blank rows
                    // below use order 200 so they sort after them.
                    val siteItem = filterDrawer.menu.add(0, site.id!!, 0, site.label)
                            .setActionView(R.layout.filter_google_check)
                    siteMenuItems.add(siteItem)
                    val withCheck = siteItem.actionView as AppCompatCheckBox

                    // Keeps listOfFilters in step with the box: a label is added when checked and
                    // removed when unchecked. The contains checks keep a label from being added
                    // twice.
                    withCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                            if (listOfFilters!!.contains(site.label!!) && !isChecked) {
                                listOfFilters!!.remove(site.label!!)
                            } else if (!listOfFilters!!.contains(site.label!!) && isChecked) {
                                listOfFilters!!.add(site.label!!)
                            }
                        }
                    })
                } else {
                    firstTime = false
                }
            }

            // Two blank items with order 200 sort after the site entries; they are added once to
            // the activity's drawer, which keeps them when the list is set up again.
            if (filterDrawer.menu.findItem(Menu.NONE) == null) {
                filterDrawer.menu.add(0, Menu.NONE, 200, "")
                filterDrawer.menu.add(0, Menu.NONE, 200, "")
            }
        }

        // Tapping a row toggles its checkbox, which in turn fires that box's change listener. Rows
        // without an action view, such as the blank rows, do nothing. Returning true marks the
        // item as handled.
        filterDrawer.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                val item = filterDrawer.menu.findItem(menuItem.itemId)
                val checkBox = item.actionView
                if (checkBox != null) {
                    checkBox as AppCompatCheckBox
                    checkBox.isChecked = !checkBox.isChecked
                }

                return true
            }
        })

        val headerView = filterDrawer.getHeaderView(0)
        val deleteFilters = headerView.findViewById<View>(R.id.filter_clear_filters)
        // The header's clear button leaves filter mode and closes the end drawer if it is open.
        deleteFilters.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                exitFilterMode()

                val mainActivity = activity as MainActivity?
                if (mainActivity!!.mDrawer.isDrawerOpen(Gravity.END)) {
                    mainActivity.mDrawer.closeDrawer(Gravity.END)
                }
            }
        })

        // Example: boxes 1 and 3 checked give ratings "4,5" then "4,5,1,2". Checked site labels
        // "A" and "B", belonging to sites with ids 7 and 9, give sites "7,9".
        filterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Values from the previous application are reset first so that unchecked boxes no
                // longer apply.
                sites = null
                filter = null
                ratings = ""
                scrollListener!!.resetScroll()

                if (Utils.isNetworkAvailable(activity!!)) {
                    val mainActivity = activity as MainActivity?
                    mainActivity!!.mDrawer.closeDrawer(Gravity.END)

                    // shouldShow starts true if any rating box is checked. Checked sites or the
                    // no-response box also set it below.
                    var shouldShow = withCheck1.isChecked || withCheck2.isChecked || withCheck3.isChecked

                    val filterNR = withCheck4.isChecked

                    if (withCheck1.isChecked) {
                        ratings = "4,5"
                    }

                    if (withCheck2.isChecked) {
                        if (ratings != "") ratings += ","
                        ratings += "3"
                    }

                    if (withCheck3.isChecked) {
                        if (ratings != "") ratings += ","
                        ratings += "1,2"
                    }

                    val companyInfo = realm.where(UserCompanyInfo::class.java).findFirst()

                    if (listOfFilters!!.size > 0) {
                        shouldShow = true
                    }

                    // Every checked label is compared case-insensitively with every site label.
                    // Each match appends that site's id, comma-separated, to sites.
                    for (s in listOfFilters!!) {
                        if (companyInfo != null) {
                            for (site: Sites in companyInfo.sites) {
                                if (site.label!!.lowercase(Locale.US) == s.lowercase(Locale.US)) {
                                    if (sites == null) {
                                        sites = "" + site.id
                                    } else {
                                        sites += "," + site.id

                                    }
                                }
                            }
                        }
                    }

                    if (filterNR) {
                        filter = "no_response"
                        shouldShow = true
                    }

                    // Turns "" to null
                    if (TextUtils.isEmpty(ratings)) {
                        ratings = null
                    }

                    // At least one filter checked
                    if (shouldShow) {
                        isFilterMode = true
                        // The stored reviews are deleted before the filtered request, so the list
                        // shows only what the filtered response returns. The adapter is told right
                        // away, so the list draws empty while the spinner shows.
                        realm.beginTransaction()
                        realm.delete(Review::class.java)
                        realm.commitTransaction()

                        if (adapter != null) {
                            adapter!!.notifyDataSetChanged()
                        }

                        // A fresh requestId makes GetReviewsRequestListener ignore any response
                        // still in flight for an earlier request.
                        requestId = createUUID()
                        doGetReviewsRequest(Utils.getToken(activity!!), UserApi.UNDEFINED_PAGE, filter, ratings, sites)
                        if (isFilterMode) {
                            enterFilterMode()
                        }
                    } else {
                        // With nothing checked, all three values are null here, and the fragment
                        // leaves filter mode and reloads everything.
                        if (sites == null && ratings == null && filter == null) {
                            exitFilterMode()
                        }
                    }

                } else {
                    Toast.makeText(activity!!, "You need internet conection to use the filters",
                            Toast.LENGTH_LONG).show()
                }
            }

        })

    }


    /**
     * Marks filter mode in the UI. Pull-to-refresh and the drawer indicator are disabled, and in
     * single-pane mode the home and up buttons are hidden. The toolbar turns grey with an exit
     * icon that calls exitFilterMode, and the filter icon is greyed.
     */
    override fun enterFilterMode() {
        swipeContainer!!.isEnabled = false
        drawerToggle.isDrawerIndicatorEnabled = false


        if (!resources.getBoolean(R.bool.twoPaneMode)) {
            val activity = activity as AppCompatActivity?
            val actionBar = activity!!.supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(false)
            actionBar?.setDisplayShowHomeEnabled(false)
        }


        mToolbar!!.title = "Reviews - Filtered"
        val mainActivity = activity as MainActivity?
        if (mainActivity!!.mDrawer.isDrawerOpen(Gravity.END)) {
            mainActivity.mDrawer.closeDrawer(Gravity.END)
        }

        mToolbar!!.navigationIcon = ContextCompat.getDrawable(context!!, R.drawable.ic_exit_compose)
        mToolbar!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.grey_300))
        mToolbar!!.setNavigationOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                exitFilterMode()
            }
        })

        mToolbar!!.setTitleTextColor(ContextCompat.getColor(context!!, R.color.grey_600))

        val item = mToolbar!!.menu.findItem(R.id.filter_reviews)
        item.icon = ContextCompat.getDrawable(context!!, R.drawable.ic_filter_grey600)

    }


    /**
     * Resets every piece of filter state and unchecks all drawer boxes. It restores the normal
     * toolbar, whose navigation icon toggles the start drawer, then clears Realm and requests the
     * unfiltered first page.
     */
    override fun exitFilterMode() {
        shouldReturnToStart = true
        isFilterMode = false
        sites = null
        ratings = null
        filter = null
        scrollListener!!.resetScroll()

        // listOfFilters is emptied before the boxes are unchecked. The site listeners then find
        // nothing to remove and leave the list empty.
        listOfFilters!!.clear()

        val mainActivity = activity as MainActivity?
        val navigationView = mainActivity!!.filterDrawer
        val checkboxLayout1 = navigationView!!.menu.getItem(0)
        val withCheck1 = checkboxLayout1.actionView as AppCompatCheckBox
        val checkboxLayout2 = navigationView.menu.getItem(1)
        val withCheck2 = checkboxLayout2.actionView as AppCompatCheckBox
        val checkboxLayout3 = navigationView.menu.getItem(2)
        val withCheck3 = checkboxLayout3.actionView as AppCompatCheckBox
        val checkboxLayout4 = navigationView.menu.getItem(3)
        val withCheck4 = checkboxLayout4.actionView as AppCompatCheckBox

        withCheck1.isChecked = false
        withCheck2.isChecked = false
        withCheck3.isChecked = false
        withCheck4.isChecked = false

        val companyInfo = realm.where(UserCompanyInfo::class.java).findFirst()

        companyInfo?.let {
            for (site: Sites in it.sites) {
                // A site's row is looked up by its id, the same id used when the row was added.
                val siteCheck = navigationView.menu.findItem(site.id!!).actionView
                if (siteCheck != null) {
                    siteCheck as AppCompatCheckBox
                    siteCheck.isChecked = false
                }
            }
        }

        // A second pass over the rows recorded at setup clears both each checkbox and the menu
        // item's own checked state.
        for (siteMenuItem in siteMenuItems) {
            val menuItem = navigationView.menu.findItem(siteMenuItem.itemId)
            val siteCheck = menuItem.actionView as AppCompatCheckBox
            siteCheck.isChecked = false
            siteMenuItem.isChecked = false
        }

        swipeContainer!!.isEnabled = true
        drawerToggle.isDrawerIndicatorEnabled = true

        // Filtered reviews are removed so that only the unfiltered reload fills the list.
        realm.beginTransaction()
        realm.delete(Review::class.java)
        realm.commitTransaction()

        if ((activity as MainActivity).mDrawer.isDrawerOpen(Gravity.END)) {
            (activity as MainActivity).mDrawer.closeDrawer(Gravity.END)
        }

        mNoReviewsText!!.visibility = View.GONE
        mToolbar!!.title = "Reviews"
        mToolbar!!.setTitleTextColor(ContextCompat.getColor(context!!, android.R.color.white))
        mToolbar!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
        val item = mToolbar!!.menu.findItem(R.id.filter_reviews)
        item.icon = ContextCompat.getDrawable(context!!, R.drawable.ic_filter_white)
        // Back in normal mode, the navigation icon opens the start drawer if it is closed and
        // closes it otherwise.
        mToolbar!!.setNavigationOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val mainActivity = activity as MainActivity?
                if (!mainActivity!!.mDrawer.isDrawerOpen(Gravity.START)) {
                    mainActivity.mDrawer.openDrawer(Gravity.START)
                } else {
                    mainActivity.mDrawer.closeDrawer(Gravity.START)
                }
            }
        })

        // Reload the unfiltered reviews
        requestId = createUUID()
        doGetReviewsRequest(Utils.getToken(activity!!), UserApi.UNDEFINED_PAGE, null, null, null)
    }

    /**
     * Uses a Fade exit transition only on API 21 and later, where android.transition is available.
     */
    fun setExitTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            exitTransition = Fade()
    }

    // Check to see whether to show the back arrow on the action bar
    override fun syncActionBarArrowState() {
        // A non-empty back stack means a detail screen is on top. That shows the up arrow and
        // locks the start drawer closed; an empty stack restores the hamburger and unlocks it. The
        // end drawer is unlocked in both cases.
        val backStackEntryCount = fragmentManager!!.backStackEntryCount
        var actionBar: ActionBar? = null

        if (!resources.getBoolean(R.bool.twoPaneMode)) {
            val appCompatActivity = activity as AppCompatActivity?
            actionBar = appCompatActivity!!.supportActionBar
        }

        (activity as MainActivity).mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END)


        if (backStackEntryCount > 0) {
            drawerToggle.isDrawerIndicatorEnabled = false
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setDisplayShowHomeEnabled(true)
            (activity as MainActivity).mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START)
        } else {
            drawerToggle.isDrawerIndicatorEnabled = true
            actionBar?.setDisplayHomeAsUpEnabled(false)
            actionBar?.setDisplayShowHomeEnabled(false)
            (activity as MainActivity).mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START)
        }

        // The arrow animates through its progress property to 0 with an empty back stack and to 1
        // otherwise.
        val slideOffset = if (backStackEntryCount == 0) 0.0f else 1.0f
        ObjectAnimator.ofFloat(mDrawerArrow, "progress", slideOffset).start()

        drawerToggle.syncState()
    }

    /**
     * The published flag is sent to the server. Any response is tracked through mixpanel, and a
     * failure is only logged.
     */
    override fun doSetReviewPublishedRequest(token: String, reviewId: String, published: Boolean) {
        userApiManager.setPublished(reviewId, token, published)
                .enqueue(BasicCallback(reviewId, published))

    }

    /**
     * Shows the spinner and sends the filter values in the positional slots of getReviewsFiltered.
     * The callback captures the current requestId, which must already be set.
     */
    override fun doGetReviewsRequest(token: String, page: Int, filter: String?, ratings: String?, sites: String?) {
        spinner!!.visibility = View.VISIBLE
        userApiManager.getReviewsFiltered(token, null, sites, filter, ratings, null, null, page)
                .enqueue(GetReviewsRequestListener(requestId!!))

    }

    /**
     * The fall-down layout animation runs only while isAnimating is false. This method sets it to
     * true, so later calls just refresh the adapter.
     */
    override fun runLayoutAnimation() {
        if (!isAnimating) {
            isAnimating = true
            val controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
            list!!.layoutAnimation = controller
            adapter!!.notifyDataSetChanged()
            list!!.scheduleLayoutAnimation()
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Callback for when a review in the list is selected.
     */
    interface OnItemSelectedListener {
        fun onReviewItemSelected(reviewId: String, binding: ReviewListItemBinding)
    }


    /**
     * Server callbacks
     * BasicCallback -> Review Published
     * GetReviewsRequestListener -> ReviewList request
     */

    private inner class BasicCallback(val reviewId: String, val published: Boolean) : Callback<Response> {

        override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
            // Retrofit calls onResponse for any HTTP status, so error statuses are tracked here as
            // well.
            MiviRo.mixpanelAPI.track("Review " + reviewId + " published: " + published)
        }

        override fun onFailure(call: Call<Response>, t: Throwable) {
            if (t.message != null)
                Log.d("TAG", t.message!!)
        }
    }

    private inner class GetReviewsRequestListener(val request: String) : Callback<ReviewList> {

        override fun onResponse(call: Call<ReviewList>, response: retrofit2.Response<ReviewList>) {
            // A null activity means the fragment is detached, so no views or resources are
            // touched.
            if (activity == null) return
            val reviewList = response.body()
            // A response whose request id no longer matches requestId was superseded by a newer
            // request (filter applied or cleared) and is dropped, so stale pages never land in
            // Realm; the spinner stays visible for the newer request.
            if (reviewList != null && reviewList.reviews != null && requestId == request) {
                spinner!!.visibility = View.GONE
                realm.beginTransaction()
                // copyToRealmOrUpdate upserts by primary key, so reviews fetched again replace
                // their stored copies instead of duplicating them.
                realm.copyToRealmOrUpdate(reviewList.reviews!!)

                state!!.lastUpdated = Date()
                // The page to fetch next is stored: a response for page 2 stores 3, and totalPages
                // lets paging know when to stop.
                state!!.currentPage = reviewList.currentPage + 1
                state!!.totalPages = reviewList.totalPages

                realm.commitTransaction()
                adapter!!.notifyDataSetChanged()
                // The empty-list message shows only when the adapter has no rows after this write.
                mNoReviewsText.visibility = if (adapter!!.itemCount == 0) View.VISIBLE else View.GONE
                if (shouldReturnToStart) {
                    shouldReturnToStart = false
                    list!!.smoothScrollToPosition(0)
                }

                // In two-pane mode the first review is shown in the detail pane if none is shown
                // yet and the page has one.
                if (resources.getBoolean(R.bool.twoPaneMode) && reviewList.reviews!!.size > 0
                        && fragmentManager?.findFragmentByTag("review_detail_frag") == null) {

                    // Create new fragment and transaction
                    val newFragment = ReviewDetailFragment()
                    val argumentBundle = Bundle()

                    // So that we don't have Fragments being put in the back stack

                    argumentBundle.putString("idReview", reviewList.reviews!![0].idReview)
                    newFragment.arguments = argumentBundle

                    // The detail fragment is tagged so that later responses find it and don't
                    // replace it. setSelected then highlights the first row to match.
                    fragmentManager?.beginTransaction()?.replace(R.id.details_container, newFragment, "review_detail_frag")?.commit()
                    adapter!!.setSelected(true, 0)
                }

                // The paging scroll listener is attached only for the unfiltered list, so a
                // filtered result loads a single page.
                if (!isFilterMode) {
                    list!!.addOnScrollListener(scrollListener!!)
                }
                scrollListener!!.setLoading(false)
                swipeContainer!!.isRefreshing = false

            } else if (requestId == request) {
                // An error status has no body: the indicators are cleared as on a failure.
                onFailure(call, HttpException(response))
            }
        }

        /**
         * Unlike onResponse, this does not compare request ids. A failed older request therefore
         * also hides the spinner and ends the loading and refreshing indicators.
         */
        override fun onFailure(call: Call<ReviewList>, t: Throwable) {
            spinner!!.visibility = View.GONE
            scrollListener!!.setLoading(false)
            swipeContainer!!.isRefreshing = false
        }

    }
}
