/*
 * A base fragment that lists reviews stored in Realm in a RecyclerView, and adds pull-to-refresh,
 * page loading on scroll, swipe gestures, a navigation drawer toggle and a filter drawer. The
 * network calls, the animation, the filtering and the arrow state are left to subclasses through
 * abstract hooks. A single persisted ReviewListState row is shared with subclasses and holds the
 * paging counters and the lastUpdated time that decides whether the cache is reloaded. Calls must
 * come in lifecycle order: onAttach sets the listener and onCreate opens Realm before onCreateView
 * uses both, and onCreateView builds the drawer toggle before onActivityCreated syncs it.
 */
package com.miviro.miviRoBussiness.fragments.reviewListFragment

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.activities.ReviewRequestActivity
import com.miviro.miviRoBussiness.adapters.ReviewsAdapter
import com.miviro.miviRoBussiness.fragments.ReviewDetailFragment
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.ReviewListState
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.ScrollListener
import com.miviro.miviRoBussiness.utilities.Utils

import icepick.Icepick

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Subclasses must implement eight hooks: the request, animation, filter and arrow methods declared
 * at the end of the class.
 */
abstract class ReviewListFragmentBase(val listOfFilters: ArrayList<String>): Fragment() {

    /**
     * Nullable because it only exists after onCreateView; the save and restore hooks check for
     * null in case a view was never built.
     */
    var adapter: ReviewsAdapter? = null
    lateinit var list: RecyclerView
    /**
     * Opened in onCreate and closed in onDestroy, and every query and transaction here goes
     * through it.
     */
    lateinit var realm: Realm
    /**
     * Set in onAttach from the host activity and passed to the adapter so row taps reach the host.
     */
    lateinit var listener: ReviewListFragment.OnItemSelectedListener
    lateinit var mNoReviewsText: TextView
    lateinit var mToolbar: Toolbar
    lateinit var mFab: FloatingActionButton
    lateinit var mDrawerArrow: DrawerArrowDrawable
    lateinit var swipeContainer: SwipeRefreshLayout
    lateinit var spinner: ProgressBar
    /**
     * Fires onLoadMore with page numbers as the list scrolls; a refresh detaches it and resets its
     * count before reloading.
     */
    lateinit var scrollListener: ScrollListener
    /**
     * The single persisted list state. It stays null until onCreate finds a row or the non-filter
     * branch of onCreateView creates one, and refresh dereferences it with !!.
     */
    var state: ReviewListState? = null
    @JvmField
    var isFilterMode = false
    /**
     * Passed unchanged, together with ratings and sites, to every doGetReviewsRequest call in this
     * class.
     */
    var filter: String? = null
    var ratings: String? = null
    var sites: String? = null
    /**
     * Cleared when the list's layout animation ends.
     */
    var isAnimating = false
    lateinit var userApiManager: UserApi
    lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Keeps the navigation arrow matched to the back stack; it is registered in onCreateView and
     * onStart and removed in onStop.
     */
    private val mOnBackStackChangedListener = object: FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            Log.e("TAG", "ReviewListFragment backstack changed")
            syncActionBarArrowState()
        }
    }
    /**
     * Gets a new value in onCreate, on every refresh and on every non-filter view creation, and is
     * visible to subclasses.
     */
    protected lateinit var requestId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)

        // Restores any Icepick-tracked fields before Realm is read and before the view uses them.
        Icepick.restoreInstanceState(this, savedInstanceState)

        Log.e("TAG", "ReviewListFragment onCreate")

        requestId = createUUID()

        realm = Realm.getDefaultInstance()

        // When the table is empty, state stays null and onCreateView creates the row.
        if (realm.where(ReviewListState::class.java).findAll().size > 0) {
            state = realm.where(ReviewListState::class.java).findFirst()
        }
    }

    /**
     * For example, the UUID 123e4567-e89b-12d3-a456-426614174000 becomes
     * 123E4567E89B12D3A456426614174000: 32 uppercase hex characters. Locale.US keeps the case
     * mapping independent of the device locale.
     */
    fun createUUID(): String {
        return UUID.randomUUID().toString().replace("-", "").uppercase(Locale.US)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after onCreateView, so the adapter is normally present. Both checks guard a first
        // launch and a missing view.
        if (savedInstanceState != null && adapter != null) {
            adapter!!.restoreInstanceState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Icepick.saveInstanceState(this, outState)

        if (adapter != null) {
            adapter!!.saveInstanceState(outState)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_review_list, container, false)

        Log.e("TAG", "ReviewListFragment onCreateView")

        spinner = view.findViewById(R.id.review_list_spinner)
        mToolbar = view.findViewById(R.id.review_list_toolbar)
        mFab = view.findViewById(R.id.request_review_fab)

        mToolbar.title = "Reviews"
        // Menu taps on the toolbar are routed through the listener below, which follows the same
        // order as onOptionsItemSelected except for the analytics event.
        mToolbar.inflateMenu(R.menu.main)
        mToolbar.setOnMenuItemClickListener(object: Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // The drawer toggle consumes the tap first, but only while its indicator is
                // enabled.
                if (drawerToggle.isDrawerIndicatorEnabled && drawerToggle.onOptionsItemSelected(item)) {
                    return true
                }

                // Home pops the back stack. If nothing was popped, the tap falls through to the
                // later checks.
                if (item!!.itemId == android.R.id.home) {
                    if (fragmentManager!!.popBackStackImmediate()) {
                        return true
                    }
                }

                if (item.itemId == R.id.filter_reviews) {
                    val mainActivity = activity as MainActivity
                    val mDrawer = mainActivity.mDrawer
                    // Opens the END-side drawer. The handler still returns false.
                    mDrawer.openDrawer(GravityCompat.END)
                }

                return false
            }

        })

        mFab.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ReviewRequestActivity::class.java)
                startActivity(intent)
            }

        })


        // A white arrow drawable is the navigation icon, and the drawer toggle animates it.
        mDrawerArrow = DrawerArrowDrawable(requireContext())
        mDrawerArrow.setColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        mToolbar.setNavigationIcon(mDrawerArrow)

        val mDrawer = (activity as MainActivity).mDrawer

        // For the nvView drawer, the arrow follows the slide only when not in filter mode. In
        // filter mode, and for any other drawer, it is held at offset 0.
        drawerToggle = object: ActionBarDrawerToggle(
            activity,
            mDrawer,
            mToolbar,
            R.string.drawer_open,
            R.string.drawer_close
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (drawerView.id == R.id.nvView) {
                    if (!isFilterMode) {
                        drawerToggle.isDrawerIndicatorEnabled = true
                    } else {
                        drawerToggle.isDrawerIndicatorEnabled = false
                        // Resets the icon to its closed position, because in filter mode the slide
                        // callback below passes nothing through.
                        super.onDrawerSlide(drawerView, 0f)
                    }
                } else {
                    super.onDrawerSlide(drawerView, 0f)
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                if (drawerView.id == R.id.nvView) {
                    if (isFilterMode == false) {
                        drawerToggle.isDrawerIndicatorEnabled = true
                        super.onDrawerSlide(drawerView, slideOffset)
                    }
                } else {
                    // Any other drawer disables the indicator, so its slides never move the arrow.
                    drawerToggle.isDrawerIndicatorEnabled = false
                    super.onDrawerSlide(drawerView, 0f)
                }
            }
        }

        (activity as MainActivity).mDrawer.addDrawerListener(drawerToggle)

        mNoReviewsText = view.findViewById(R.id.empty_view)

        //  SWIPE REFRESH
        swipeContainer = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Setup refresh listener which triggers new data loading
        swipeContainer!!.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            // Refresh order: detach and reset paging, clear the counters and every cached review
            // in one transaction, animate, take a new requestId, then ask for the first page with
            // UNDEFINED_PAGE.
            override fun onRefresh() {
                list!!.removeOnScrollListener(scrollListener)
                scrollListener.resetScroll()
                realm.beginTransaction()
                state!!.currentPage = 0
                state!!.totalPages = 0
                // Deleting inside the transaction empties the live results the adapter shows,
                // before fresh data arrives.
                realm.where(Review::class.java).findAll().deleteAllFromRealm()
                realm.commitTransaction()
                runLayoutAnimation()
                requestId = createUUID()
                doGetReviewsRequest(Utils.getToken(requireContext()), UserApi.UNDEFINED_PAGE, filter, ratings, sites)
            }
        })

        // Configure the refreshing colors
        swipeContainer!!.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )

        list = view.findViewById(R.id.reviewsList)

        val animation = AnimationUtils.loadLayoutAnimation(
            activity,
            R.anim.layout_animation_fall_down
        )

        list.layoutAnimation = animation

        // The same layout manager is handed to ScrollListener so it can read scroll positions.
        val layoutManager = LinearLayoutManager(activity!!)
        list.layoutManager = layoutManager

        scrollListener = object: ScrollListener(layoutManager) {
            override fun onLoadMore(current_page: Int) {
                Log.d(LOG_TAG, "loading page: $current_page")
                // Shows the spinner before requesting the next page with the current filters.
                spinner.visibility = View.VISIBLE
                doGetReviewsRequest(Utils.getToken(requireContext()), current_page, filter, ratings, sites)
            }
        }

        list.setHasFixedSize(true)

        var results: RealmResults<Review>

        if (!isFilterMode) {
            requestId = createUUID()

            if (state != null && state!!.lastUpdated != null) {
                val lastUpdated = state!!.lastUpdated!!
                val cal = Calendar.getInstance()
                cal.time = lastUpdated
                // For example, a lastUpdated of 10:00 on one day gives a cutoff of 10:00 the next
                // day. At 10:01 that day, the cache is cleared and the first page is requested.
                cal.add(Calendar.HOUR, 24)

                // Cached reviews older than 24 hours are reloaded
                if (Date().after(cal.time)) {
                    realm.beginTransaction()
                    realm.where(Review::class.java).findAll().deleteAllFromRealm()
                    realm.commitTransaction()
                    doGetReviewsRequest(Utils.getToken(requireContext()), UserApi.UNDEFINED_PAGE, filter, ratings, sites)
                    // Posted so setRefreshing runs after the layout is attached, which makes the
                    // refresh indicator appear on first load.
                    swipeContainer.post(object: Runnable {
                        override
                        fun run() {
                            swipeContainer.setRefreshing(true)
                        }
                    })
                }
            } else {
                // With no saved state, a new ReviewListState row is created and a full first load
                // starts.
                realm.beginTransaction()
                state = realm.createObject(ReviewListState::class.java)
                realm.commitTransaction()
                doGetReviewsRequest(Utils.getToken(requireContext()), UserApi.UNDEFINED_PAGE, filter, ratings, sites)
                swipeContainer.post(object: Runnable {
                    override
                    fun run() {
                        swipeContainer.setRefreshing(true)
                    }
                })
            }

            // A live RealmResults sorted newest first by timeReview, so later writes show up in
            // the adapter.
            results = realm.where(Review::class.java).sort("timeReview", Sort.DESCENDING).findAll()

        } else {

            val mainActivity = activity as MainActivity
            val mDrawer = mainActivity.filterDrawer
            // In filter mode the subclass builds the result set from the filter drawer instead of
            // the full table.
            results = getFilteredResults(mDrawer)
        }

        // Requires listener, which onAttach sets before onCreateView runs.
        adapter = ReviewsAdapter(activity!!, results, listener)
        list.adapter = adapter

        list.setLayoutAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                isAnimating = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })

        list.addOnScrollListener(scrollListener)

        // In two-pane layouts the first review's detail is shown, unless a fragment tagged
        // review_detail_frag already exists. An empty result set shows none.
        if (resources.getBoolean(R.bool.twoPaneMode)) {

            val fragmentManager = fragmentManager

            if (fragmentManager!!.findFragmentByTag("review_detail_frag") == null) {

                if (results.size > 0) {

                    val reviewDetailFragment = ReviewDetailFragment()
                    val arguments = Bundle()
                    arguments.putString("idReview", results[0]!!.idReview)
                    reviewDetailFragment.arguments = arguments

                    fragmentManager.beginTransaction()
                        .replace(R.id.details_container, reviewDetailFragment, "review_detail_frag")
                        .commit()
                }
            }
        }

        // Realm's findFirst gives null when no User row exists, and that value is passed on as is.
        val user = realm.where(User::class.java).findFirst()

        //  Swipe to Publish-Unpublish
        val callback: ItemTouchHelper.Callback =
            CallbackInteractionsHelper.getCallback(view, this, adapter!!, user)

        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(list)

        // Registers the back stack listener and syncs the arrow at once, rather than waiting for
        // the first back stack change.
        fragmentManager!!.addOnBackStackChangedListener(mOnBackStackChangedListener)
        syncActionBarArrowState()

        val mainActivity = activity as MainActivity
        val filterDrawer = mainActivity.filterDrawer
        setupFilterDrawerContent(filterDrawer)

        // Runs last, after isFilterMode has already chosen the result set above.
        exitFilterMode()

        return view
    }

    /**
     * Runs before onCreate and onCreateView. A host that does not implement OnItemSelectedListener
     * gets a ClassCastException.
     */
    override fun onAttach(context: Context) {
        Log.d("TAG", "onAttach ReviewListFragment")
        super.onAttach(context)

        if (context is ReviewListFragment.OnItemSelectedListener) {
            listener = context
        } else {
            throw ClassCastException(
                context.toString()
                        + " must implement MyListFragment.OnItemSelectedListener"
            )
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Each time the menu is prepared, the current mode is applied again through the subclass
        // hooks.
        if (isFilterMode) {
            enterFilterMode()
        } else {
            exitFilterMode()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Same order as the toolbar handler: drawer toggle first, then home pops the back stack,
        // then the menu items.
        if (drawerToggle.isDrawerIndicatorEnabled && drawerToggle.onOptionsItemSelected(item)) {
            return true
        }

        if (item.itemId == android.R.id.home) {
            if (fragmentManager!!.popBackStackImmediate()) {
                return true
            }
        }

        return when (item.itemId) {
            R.id.filter_reviews -> {
                // Records an analytics event before opening the END drawer. The result still comes
                // from the superclass.
                MiviRo.mixpanelAPI.track("Filter opened")
                val mainActivity = activity as MainActivity
                val mDrawer = mainActivity.mDrawer
                mDrawer.openDrawer(GravityCompat.END)
                super.onOptionsItemSelected(item)
            }
            else                -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For DETAIL_REQUEST_CODE, redraws the row given by the list_position extra. That index
        // defaults to 0 when the extra is missing.
        if (requestCode == ReviewListFragment.DETAIL_REQUEST_CODE) {
            Log.d(LOG_TAG, "onActivityResult called")
            adapter!!.notifyItemChanged(data!!.getIntExtra("list_position", 0))
        }

    }

    override fun onStart() {
        super.onStart()
        // Registered again after a stop; onCreateView has registered it already for a new view.
        fragmentManager!!.removeOnBackStackChangedListener(mOnBackStackChangedListener)
        fragmentManager!!.addOnBackStackChangedListener(mOnBackStackChangedListener)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so a stopped fragment gets no back stack
        // callbacks.
        fragmentManager!!.removeOnBackStackChangedListener(mOnBackStackChangedListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The drawer is the activity's, so the toggle made for this view leaves it with the view.
        (activity as MainActivity).mDrawer.removeDrawerListener(drawerToggle)
    }

    override
    fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate. Results held by the adapter come from this
        // instance.
        realm.close()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Aligns the indicator with the drawer's current state. It depends on drawerToggle having
        // been built in onCreateView.
        drawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Passes configuration changes to the toggle so it can update its indicator.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * Called during refresh, after cached reviews are deleted.
     */
    abstract fun runLayoutAnimation()

    /**
     * Called with UNDEFINED_PAGE for a first or refreshed load, and with the scroll listener's
     * page number for later pages.
     */
    abstract fun doGetReviewsRequest(token: String, page: Int, filter: String?, ratings: String?, sites: String?)

    abstract fun setupFilterDrawerContent(filterDrawerNavigationView: NavigationView)

    /**
     * Called after every back stack change and once when the view is created.
     */
    abstract fun syncActionBarArrowState()

    abstract fun enterFilterMode()

    abstract fun exitFilterMode()

    /**
     * The returned results become the adapter's data and, in two-pane mode, supply the first
     * review's idReview.
     */
    abstract fun getFilteredResults(filterDrawerNavigationView: NavigationView): RealmResults<Review>

    abstract fun doSetReviewPublishedRequest(token: String, reviewId: String, published: Boolean)

    companion object {
        // Built from ReviewListFragment's simple name, so subclasses log under that tag as well.
        var LOG_TAG: String = ReviewListFragment::class.java.simpleName
    }
}
