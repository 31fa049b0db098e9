/*
 * Shows review data for all locations together or, when given a location id, for one location. The
 * view first renders what Realm already holds, then fires three Retrofit requests; each response
 * is written to Realm and triggers a rebuild, so the cards refresh piecemeal as replies arrive. A
 * rebuild reads Realm, sorts profiles, counts thirty days of reviews by sentiment and passes it
 * all to one DashboardAdapter, which is built once and updated afterwards. Toolbar, drawer and
 * arrow icon follow the back stack, and a location chosen in search pushes a single-location copy
 * of this fragment on top.
 */
package com.miviro.miviRoBussiness.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.mikephil.charting.data.Entry
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.LocationSearchActivity
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.adapters.DashboardAdapter
import com.miviro.miviRoBussiness.models.AggregateRating
import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.LocationList
import com.miviro.miviRoBussiness.models.Profile
import com.miviro.miviRoBussiness.models.Rating
import com.miviro.miviRoBussiness.models.ReviewForVolume
import com.miviro.miviRoBussiness.models.SentimentStat
import com.miviro.miviRoBussiness.models.SourceStat
import com.miviro.miviRoBussiness.models.SourceStatList
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmList

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds one Realm instance for its whole life, opened on the main thread in onCreate and shared by
 * the queries and by the network callbacks, which Retrofit delivers on that same thread.
 */
class DashboardFragment : Fragment() {
    internal lateinit var mToolbar: Toolbar

    /**
     * Non-cancelable, so the user cannot dismiss it while the download poll runs; only
     * showProgress(false, ...) closes it.
     */
    private lateinit var mProgressDialog: ProgressDialog

    private lateinit var swipeContainer: SwipeRefreshLayout

    private lateinit var mCardsList: RecyclerView
    /**
     * Null until the first fillInData call; whether it is set decides if fillInData builds a new
     * adapter or updates this one.
     */
    private var mCardsAdapter: DashboardAdapter? = null
    lateinit var userApiManager: UserApi
    private lateinit var realm: Realm
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Set from the list's layout tag in onCreateView: true for the linear phone layout, false for
     * the staggered grid.
     */
    var isPhone = false
    internal lateinit var mDrawerArrow: DrawerArrowDrawable
    /**
     * Empty or null means the aggregate dashboard; a non-empty id turns isSingleLocation on in
     * onCreate.
     */
    private var mLocationId: String? = null
    private var isSingleLocation = false

    /**
     * Reruns the toolbar and drawer sync whenever a fragment is pushed or popped; it is added in
     * onCreateView and removed in onDestroyView, so it lives exactly as long as the view.
     */
    private val mOnBackStackChangedListener: FragmentManager.OnBackStackChangedListener =
            FragmentManager.OnBackStackChangedListener { syncActionBarArrowState() }
    /**
     * Created without a looper argument, so it posts to the thread that built the fragment;
     * removeCallbacksAndMessages(null) in onDestroyView clears both the poll and any pending
     * delayed rebuild.
     */
    private val handler = Handler()
    /**
     * Every enqueued request is kept here so that onDestroyView can cancel those still in flight;
     * each load or pull-to-refresh adds three.
     */
    private val calls = ArrayList<Call<*>>()

    /**
     * Polls every 4 seconds until MiviRo.hasFinished is set, then waits another 4 seconds
     * before hiding the progress dialog and rebuilding the aggregate view.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            if (MiviRo.hasFinished) {
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        showProgress(false, "Downloading Data")
                        setupDashboardViews()
                    }

                }, 4000)

            }
            else {
                // Reposting itself keeps each check four seconds apart and leaves the main thread
                // free between checks.
                handler.postDelayed(this, 4000)
            }
        }

    };

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)
        mProgressDialog = ProgressDialog(context)
        mProgressDialog.setCancelable(false)
        realm = Realm.getDefaultInstance()
        val arguments = this.arguments
        if (arguments != null) {
            // A missing key yields the empty default, so arguments without an id still give the
            // aggregate view.
            mLocationId = arguments.getString("location_id", "")
            if (!mLocationId!!.isEmpty()) {
                isSingleLocation = true
            }
        }

    }

    /**
     * A null message keeps the dialog's previous text; onDestroyView passes null only to dismiss
     * it.
     */
    internal fun showProgress(show: Boolean, message: String?) {

        if (message != null) {
            mProgressDialog.setMessage(message)
        }
        if (show) {
            mProgressDialog.show()
        } else {
            mProgressDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    // What onCreateView starts and registers ends with its view: the polling and the dialog, the
    // requests, and the listeners on the activity's fragment manager and drawer.
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
        showProgress(false, null)
        for (call in calls) call.cancel()
        calls.clear()
        fragmentManager!!.removeOnBackStackChangedListener(mOnBackStackChangedListener)
        (activity as MainActivity).mDrawer.removeDrawerListener(drawerToggle!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        // The poll starts only while the download flag is unset; if the flag is already set, the
        // dialog is never shown.
        if (!MiviRo.hasFinished) {
            showProgress(true, "Data is downloading")
            handler.postDelayed(runnable, 4000)
        }
        mToolbar = view.findViewById(R.id.toolbar)
        mToolbar.title = "Dashboard"
        (activity as MainActivity).setSupportActionBar(mToolbar)
        // The listener returns whatever onOptionsItemSelected returns, so the location search item
        // is handled there; the home item first plays the arrow-to-hamburger animation and goes
        // back only once that animation ends.
        mToolbar.setOnMenuItemClickListener { item ->
            Log.d("TAG", item.itemId.toString()+"")
            when(item.itemId){
                android.R.id.home -> {
                    val anim = ObjectAnimator.ofFloat(mDrawerArrow, "progress", 1.0f, 0.0f)
                    anim.addListener(object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            activity!!.onBackPressed()
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }

                    })

                    anim.start()

                }
            }
            onOptionsItemSelected(item)
        }
        // Progress 0 draws the hamburger and 1 the back arrow; syncActionBarArrowState and both
        // home handlers animate this property.
        mDrawerArrow = DrawerArrowDrawable(context!!)
        mDrawerArrow.color = resources.getColor(android.R.color.white)
        mToolbar.navigationIcon = mDrawerArrow

        val mDrawer = (activity as MainActivity).mDrawer
        drawerToggle = object : ActionBarDrawerToggle(activity, mDrawer,
                mToolbar, R.string.drawer_open, R.string.drawer_close) {

            // Opening the drawer forces the hamburger indicator back on, whatever state the back
            // stack sync left it in.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                drawerToggle!!.isDrawerIndicatorEnabled = true
            }
        }

        // ActionBarDrawerToggle calls this instead of toggling the drawer while its indicator is
        // disabled, which the sync does whenever the back stack has entries; it animates to the
        // hamburger and then goes back.
        drawerToggle!!.toolbarNavigationClickListener = View.OnClickListener{
            val anim = ObjectAnimator.ofFloat(mDrawerArrow, "progress", 1.0f, 0.0f)
            anim.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    activity!!.onBackPressed()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })

            anim.start()
        }

        // The same toggle instance is removed in onDestroyView, which is why it is kept in a
        // field.
        mDrawer.addDrawerListener(drawerToggle!!)

        swipeContainer = view.findViewById(R.id.swipeContainer)
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)

        // A pull repeats the initial load: cached data is shown at once, then the same three
        // requests refresh Realm and each reply rebuilds the cards.
        swipeContainer.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            swipeContainer.post { swipeContainer.isRefreshing = true }
            if (isSingleLocation) {

                setupDashboardViews(mLocationId)
                doGetLocationByRatingRequest(Utils.getToken(context!!), mLocationId!!)
                doGetReviewsBySentimentStatRequest(Utils.getToken(context!!), locationId = mLocationId!!)
                doGetReviewsBySourceStatRequest(Utils.getToken(context!!), mLocationId!!)

            } else {
                setupDashboardViews()
                doGetLocationsByRatingRequest(Utils.getToken(context!!))
                doGetReviewsBySentimentStatRequest(Utils.getToken(context!!))
                doGetReviewsBySourceStatRequest(Utils.getToken(context!!))
            }


        })

        mCardsList = view.findViewById(R.id.dashboard_recyclerview)
        // The list's tag tells which layout variant (phone or tablet) was inflated
        if ((mCardsList.tag as String).equals(getString(R.string.tag_phone), ignoreCase = true)) {
            val manager = LinearLayoutManager(activity)
            mCardsList.layoutManager = manager
            isPhone = true
        } else if ((mCardsList.tag as String).equals(getString(R.string.tag_tablet), ignoreCase = true)) {
            // The column count comes from resources, so it can differ by screen configuration; if
            // the tag matches neither string, no layout manager is set.
            val columns = resources.getInteger(R.integer.dashboardColumns)
            val manager = StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            mCardsList.layoutManager = manager
            isPhone = false
        }

        // Show the refresh indicator on first load
        swipeContainer.post { swipeContainer.isRefreshing = true }

        // The single-location branch passes mLocationId to every request, and its unwrap holds
        // because isSingleLocation is only set for a non-empty id; the aggregate branch sends an
        // empty id for ratings and the default "1" for both stats.
        if (isSingleLocation) {
            setupDashboardViews(mLocationId)
            doGetLocationByRatingRequest(Utils.getToken(context!!), mLocationId!!)
            doGetReviewsBySentimentStatRequest(Utils.getToken(context!!), locationId = mLocationId!!)
            doGetReviewsBySourceStatRequest(Utils.getToken(context!!), mLocationId!!)

        } else {
            setupDashboardViews()
            doGetLocationsByRatingRequest(Utils.getToken(context!!))
            doGetReviewsBySentimentStatRequest(Utils.getToken(context!!))
            doGetReviewsBySourceStatRequest(Utils.getToken(context!!))
        }

        fragmentManager!!.addOnBackStackChangedListener(mOnBackStackChangedListener)
        // Must run after mDrawerArrow and drawerToggle exist, because it animates the one and
        // reconfigures the other.
        syncActionBarArrowState()
        return view
    }

    /**
     * The back stack count decides the mode. With entries, the drawer indicator is turned off, the
     * start drawer is locked closed and the arrow animates to 1. At zero, the hamburger returns,
     * the start drawer unlocks and the progress animates to 0. The end drawer is locked closed in
     * both cases.
     */
    private fun syncActionBarArrowState() {
        val fm: FragmentManager? = fragmentManager
        if (fragmentManager != null) {
            val backStackEntryCount = fm!!.backStackEntryCount
            val actionBar = (activity as AppCompatActivity).supportActionBar


            (activity as MainActivity).mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
            if (backStackEntryCount != 0) {
                drawerToggle!!.isDrawerIndicatorEnabled = false
                actionBar!!.setDisplayHomeAsUpEnabled(true)
                (activity as MainActivity).mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
            } else {
                drawerToggle!!.isDrawerIndicatorEnabled = true
                actionBar!!.setDisplayHomeAsUpEnabled(true)
                (activity as MainActivity).mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START)
            }
            val anim = ObjectAnimator.ofFloat(mDrawerArrow, "progress", if (backStackEntryCount == 0) 0.0f else 1.0f)
            anim.start()
            // Redraws the toggle's indicator so that it matches the enabled state just set.
            drawerToggle!!.syncState()
        }
        else{
            // Not attached to a fragment manager: restart the main activity
            val intent = Intent(MiviRo.appContext, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            MiviRo.appContext.startActivity(intent)

        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Single-location dashboards inflate no menu, so the search item exists only on the
        // aggregate screen.
        if(!isSingleLocation) {
            inflater.inflate(R.menu.dashboard, menu)
            super.onCreateOptionsMenu(menu, inflater)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.location_search -> {
                val intent = Intent(activity, LocationSearchActivity::class.java);
                intent.putExtra("isDashboard", true);
                // Request code 1448 is matched in onActivityResult, which opens the chosen
                // location.
                startActivityForResult(intent, 1448)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.location_search).isVisible = !isSingleLocation
    }

    /**
     * Shows one location from Realm and sets the toolbar title to its display name; if that
     * location is not cached yet, nothing changes, and the rating response calls this again after
     * storing it.
     */
    internal fun setupDashboardViews(locationId: String?) {
        val location = realm.where(Location::class.java).equalTo("id", locationId).findFirst()
        val sourcesStats = realm.where(SourceStat::class.java).equalTo("locationId", locationId).findAll()
        val sentimentStat = realm.where(SentimentStat::class.java).equalTo("locationId", locationId).findFirst()
        if (location != null) {
            val actionBar = (activity as AppCompatActivity).supportActionBar!!
            actionBar.title = location.displayName

            val overallRating = location.overallRating
            val profiles = location.profiles!!
            // Sorting reorders a managed RealmList, which Realm allows only inside a write
            // transaction; reversing the ascending comparator puts the highest average first, e.g.
            // 4.5, 3.9, 2.0. Every profile needs a rating with an average for the comparator's
            // unwraps to hold.
            realm.beginTransaction()
            Collections.sort(profiles, Collections.reverseOrder<Profile> { profile1, profile2 -> profile1.rating!!.averageRating!!.compareTo(profile2.rating!!.averageRating!!) })
            realm.commitTransaction()
            fillInData(overallRating, profiles, sourcesStats, sentimentStat, entries)

        }
    }

    /**
     * Reads the first stored AggregateRating and the stats stored under locationId "1", the id the
     * stat listeners use for the all-locations requests.
     */
    internal fun setupDashboardViews() {
        val rating = realm.where(AggregateRating::class.java).findFirst()
        val sourcesStats = realm.where(SourceStat::class.java).equalTo("locationId", "1").findAll()
        val sentimentStat = realm.where(SentimentStat::class.java).equalTo("locationId", "1").findFirst()
        if (rating != null) {

            val overallRating = rating.overallRating
            val profiles = rating.profiles!!
            realm.beginTransaction()
            Collections.sort(profiles, Collections.reverseOrder<Profile> { profile1, profile2 -> profile1.rating!!.averageRating!!.compareTo(profile2.rating!!.averageRating!!) })
            realm.commitTransaction()
            fillInData(overallRating, profiles, sourcesStats, sentimentStat, entries)

        }
    }

    /**
     * Recomputed on every read, running three Realm queries for each of thirty days. Day i covers
     * the open interval from now plus i days to now plus i+1 days, at the current time of day. For
     * example, i = -30 counts reviews after 30 days ago and before 29 days ago, and the last
     * window, i = -1, ends at the present moment. A review exactly on a boundary falls in neither
     * window. Each series gets one Entry per day with x = i, so x runs from -30 to -1.
     */
    private val entries: HashMap<String, ArrayList<Entry>>
        get() {
            val entries = HashMap<String, ArrayList<Entry>>()
            val myCalendar = Calendar.getInstance()
            val previousCalendar = Calendar.getInstance()
            var i = -30
            myCalendar.add(Calendar.DAY_OF_YEAR, i)
            previousCalendar.add(Calendar.DAY_OF_YEAR, i + 1)
            val positiveEntry = ArrayList<Entry>()
            val negativeEntry = ArrayList<Entry>()
            val neutralEntry = ArrayList<Entry>()
            while (i < 0) {
                val startMilis = myCalendar.timeInMillis
                val endMilis = previousCalendar.timeInMillis
                // Rating 3 is neutral, below 3 negative, above 3 positive. Each query runs on the
                // fragment's Realm, which onDestroy closes.
                val neutral = realm.where(ReviewForVolume::class.java)
                        .equalTo("rating", 3).and()
                        .greaterThan("timeReview", startMilis).and()
                        .lessThan("timeReview", endMilis).findAll()
                        .size
                val negative = realm.where(ReviewForVolume::class.java)
                        .lessThan("rating", 3).and()
                        .greaterThan("timeReview", startMilis).and()
                        .lessThan("timeReview", endMilis).findAll()
                        .size
                val positive = realm.where(ReviewForVolume::class.java)
                        .greaterThan("rating", 3).and()
                        .greaterThan("timeReview", startMilis).and()
                        .lessThan("timeReview", endMilis).findAll()
                        .size
                positiveEntry.add(Entry(i.toFloat(), positive.toFloat()))
                neutralEntry.add(Entry(i.toFloat(), neutral.toFloat()))
                negativeEntry.add(Entry(i.toFloat(), negative.toFloat()))
                myCalendar.add(Calendar.DAY_OF_YEAR, 1)
                previousCalendar.add(Calendar.DAY_OF_YEAR, 1)

                i++
            }
            entries["positive"] = positiveEntry
            entries["negative"] = negativeEntry
            entries["neutral"] = neutralEntry
            return entries
        }

    /**
     * The first call builds the adapter with everything. Later calls push only the rating,
     * profiles and entries into it. Source stats are given only at construction, a null sentiment
     * stat leaves the previous one in place, and the update path needs a non-null overall rating.
     */
    private fun fillInData(overallRating: Rating?, profiles: RealmList<Profile>, sourceStats:
    OrderedRealmCollection<SourceStat>, sentimentStat: SentimentStat?, entries: HashMap<String, ArrayList<Entry>>) {
        if (mCardsAdapter == null) {
            mCardsAdapter = DashboardAdapter(context!!, overallRating, profiles, sourceStats, sentimentStat, entries)
            mCardsList.adapter = mCardsAdapter
        } else {
            mCardsAdapter!!.setOverallRating(overallRating!!)
            mCardsAdapter!!.setProfileData(profiles)
            mCardsAdapter!!.setEntries(entries)
            if (sentimentStat != null) {
                mCardsAdapter!!.setSentimentStat(sentimentStat)
            }
        }
    }

    /**
     * Showing the fragment again rebuilds the aggregate view from Realm; hiding it only asks the
     * adapter to redraw.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            setupDashboardViews()
        } else {
            mCardsAdapter!!.notifyDataSetChanged()
        }
    }

    internal fun doGetLocationsByRatingRequest(token: String) {
        // An empty location id requests the rating list for all locations.
        val locationsByRatingCall = userApiManager.locationsByRating(token, "")
        calls.add(locationsByRatingCall)

        locationsByRatingCall.enqueue(GetLocationsByRatingResultsListener())
    }

    internal fun doGetLocationByRatingRequest(token: String, locationId: String) {
        val locationsByRatingCall = userApiManager.locationsByRating(token, locationId)
        calls.add(locationsByRatingCall)
        locationsByRatingCall.enqueue(GetLocationByRatingResultsListener())
    }

    /**
     * The default "1" is the location id under which aggregate stats are stored and then read back
     * by setupDashboardViews().
     */
    internal fun doGetReviewsBySentimentStatRequest(token: String, locationId: String = "1") {
        val reviewSentimentStatCall = userApiManager.getReviewSentimentStat(token, locationId)
        calls.add(reviewSentimentStatCall)
        reviewSentimentStatCall.enqueue(GetSentimentStatResultListener(locationId))
    }

    internal fun doGetReviewsBySourceStatRequest(token: String, locationId: String = "1") {
        val reviewSourcesStatCall = userApiManager.getReviewSourcesStat(token, locationId)
        calls.add(reviewSourcesStatCall)
        reviewSourcesStatCall.enqueue(GetSourceStatsResultListener(locationId))
    }


    private inner class GetLocationsByRatingResultsListener : Callback<LocationList> {

        /**
         * Stores all returned locations and the aggregate rating in one transaction, then rebuilds
         * the aggregate view. The spinner stops on any reply or failure, so whichever of the three
         * requests finishes first clears it.
         */
        override fun onResponse(call: Call<LocationList>, response: Response<LocationList>) {
            if (response.isSuccessful && response.body() != null) {

                realm.beginTransaction()
                realm.copyToRealmOrUpdate(response.body()!!.locations!!)
                realm.copyToRealmOrUpdate(response.body()!!.aggregateRating!!)
                realm.commitTransaction()
                setupDashboardViews()

            }
            swipeContainer.isRefreshing = false
        }

        override fun onFailure(call: Call<LocationList>, t: Throwable) {
            swipeContainer.isRefreshing = false
        }
    }

    private inner class GetLocationByRatingResultsListener : Callback<LocationList> {

        /**
         * Stores the data the same way as the aggregate listener, but rebuilds the single-location
         * view so the fresh location and its profiles appear.
         */
        override fun onResponse(call: Call<LocationList>, response: Response<LocationList>) {
            if (response.isSuccessful && response.body() != null) {

                realm.beginTransaction()
                realm.copyToRealmOrUpdate(response.body()!!.locations!!)
                realm.copyToRealmOrUpdate(response.body()!!.aggregateRating!!)
                realm.commitTransaction()
                setupDashboardViews(mLocationId)

            }
            swipeContainer.isRefreshing = false
        }

        override fun onFailure(call: Call<LocationList>, t: Throwable) {
            swipeContainer.isRefreshing = false
        }
    }

    private inner class GetSourceStatsResultListener(internal var locationId: String) : Callback<SourceStatList> {

        override fun onResponse(call: Call<SourceStatList>, response: Response<SourceStatList>) {
            if (response.isSuccessful && response.body() != null) {
                // Each stat is stamped with the request's location id and given an id of location
                // id plus label; for example, location "7" and label "web" give "7web".
                // copyToRealmOrUpdate needs a primary key, and this id makes a refresh overwrite
                // the earlier stat for that label instead of adding another.
                val sourceStats = response.body()!!.stats!!
                for (sourceStat in sourceStats) {
                    realm.beginTransaction()
                    sourceStat.locationId = locationId
                    sourceStat.id = locationId + sourceStat.label!!
                    realm.copyToRealmOrUpdate(sourceStat)
                    realm.commitTransaction()

                }

                // The id "1" marks an aggregate request, so the aggregate view is rebuilt; any
                // other id rebuilds that location's view.
                if (locationId.equals("1", ignoreCase = true)) setupDashboardViews() else
                    setupDashboardViews(locationId)
            }
            swipeContainer.isRefreshing = false
        }

        override fun onFailure(call: Call<SourceStatList>, t: Throwable) {
            swipeContainer.isRefreshing = false
        }
    }

    private inner class GetSentimentStatResultListener(internal var locationId: String) : Callback<SentimentStat> {

        override fun onResponse(call: Call<SentimentStat>, response: Response<SentimentStat>) {
            if (response.isSuccessful && response.body() != null) {
                realm.beginTransaction()
                val sentimentStat = response.body()
                // Tagging the stat with the request's location id lets the locationId query in
                // either setupDashboardViews overload find it.
                sentimentStat?.locationId = locationId
                realm.copyToRealmOrUpdate(sentimentStat!!)
                realm.commitTransaction()

                if (locationId.equals("1", ignoreCase = true)) setupDashboardViews() else
                    setupDashboardViews(locationId)
            }
            swipeContainer.isRefreshing = false
        }

        override fun onFailure(call: Call<SentimentStat>, t: Throwable) {
            swipeContainer.isRefreshing = false
        }

    }

    companion object {

        /**
         * Stores the id under the key onCreate reads; an empty id behaves like the aggregate
         * dashboard.
         */
        fun newInstance(locationId: String): DashboardFragment {
            val fragment = DashboardFragment()
            val args = Bundle()
            args.putString("location_id", locationId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1448) {
            if (resultCode == Activity.RESULT_OK) {

                // The chosen id comes back from LocationSearchActivity under "location_id". The
                // new fragment is added over this one in flContent and put on the back stack. That
                // fires the back stack listener, which switches the toolbar to the arrow, and
                // going back removes the fragment again.
                val locationId = data!!.getStringExtra("location_id")
                val fragment = DashboardFragment.newInstance(locationId!!)
                fragmentManager!!.beginTransaction()
                        .add(R.id.flContent, fragment,"singleLocation")
                        .addToBackStack(null)
                        .commit()
            }
        }
    }


}
