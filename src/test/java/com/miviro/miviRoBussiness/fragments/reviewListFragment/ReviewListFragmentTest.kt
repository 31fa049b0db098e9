/*
 * Tests the review list: paging, refresh, reloading a stale cache, the filter drawer, swipe
 * actions with and without reply permission, failed refreshes, drawer toggles and a large-screen
 * filter case. Each test signs in through AppTest and waits for the first page of ten reviews. It
 * compares the adapter's ids with ApiServer's own newest-first list. Private members of
 * SwipeRefreshLayout and ItemTouchHelper are reached by reflection, so refreshes and swipes run
 * without gestures. The main looper is paused, so frame moves its clock to let layout and scroll
 * callbacks run.
 */
package com.miviro.miviRoBussiness.fragments.reviewListFragment

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.RIGHT
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apistub.ApiServer
import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.activities.ReviewReplyActivity
import com.miviro.miviRoBussiness.activities.ReviewRequestActivity
import com.miviro.miviRoBussiness.activities.SplashScreenActivity
import com.miviro.miviRoBussiness.activities.WebBrowserActivity
import com.miviro.miviRoBussiness.adapters.ReviewsAdapter
import com.miviro.miviRoBussiness.fragments.MultipaneReviewsFragment
import com.miviro.miviRoBussiness.fragments.openReview
import com.miviro.miviRoBussiness.fragments.tapUp
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.ReviewListState
import com.miviro.miviRoBussiness.utilities.Utils
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Date

/** The classes whose drawer toggles listen to the activity's drawer. */
internal fun MainActivity.drawerToggleOwners() = (DrawerLayout::class.java.getDeclaredField("mListeners").apply { isAccessible = true }
    .get(mDrawer) as List<*>).filterIsInstance<ActionBarDrawerToggle>().map { it.javaClass.enclosingClass }

class ReviewListFragmentTest : AppTest() {
    /**
     * A getter, so each use calls Realm.getDefaultInstance on the test thread.
     */
    private val realm get() = Realm.getDefaultInstance()

    /** Lets frames run (layout, scroll callbacks), which need the clock to move. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun openList(main: MainActivity): ReviewListFragment {
        // A page holds ten reviews, so a count of ten means the first page has arrived.
        val f = main.mFragment as ReviewListFragment
        waitFor("first page") { f.adapter!!.itemCount == 10 }
        return f
    }

    private fun shown(f: ReviewListFragment) = f.adapter!!.data!!.map { it.idReview }
    /**
     * ApiServer's list is newest first, the order the list should show.
     */
    private fun newest(n: Int) = ApiServer.reviews().take(n).map { it.id }

    private fun holder(f: ReviewListFragment, i: Int): ReviewsAdapter.ViewHolder {
        // The scroll and a frame bring the row into layout. The cast throws if the holder is
        // absent or of another type.
        f.list.scrollToPosition(i)
        frame()
        return f.list.findViewHolderForAdapterPosition(i) as ReviewsAdapter.ViewHolder
    }

    private fun scrollToEnd(f: ReviewListFragment, expected: Int) {
        // Reaching the last row makes the fragment load the next page, and expected is the count
        // after that load.
        f.list.scrollToPosition(f.adapter!!.itemCount - 1)
        frame()
        waitFor("$expected reviews") { f.adapter!!.itemCount == expected }
    }

    /** The callback the fragment attached to its list through an ItemTouchHelper. */
    private fun swipes(f: ReviewListFragment): ItemTouchHelper.Callback {
        // ItemTouchHelper attaches itself as an item decoration, which is how it is found here.
        // Its callback sits in the private mCallback field.
        val helper = (0 until f.list.itemDecorationCount).map { f.list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }

    @Test
    fun listShowsNewestFirstPagesRefreshesReloadsStaleCacheAndOpensRequest() {
        val main = startSignedIn()
        var f = openList(main)
        assertEquals(newest(10), shown(f))
        val ben = holder(f, 0).reviewListDataBinding // 5002: unpublished Facebook review at Midtown
        // An unpublished review shows the disabled container and keeps the normal one invisible,
        // still holding its space.
        assertEquals(View.VISIBLE, ben.reviewItemContainerDisabled.visibility)
        assertEquals(View.INVISIBLE, ben.reviewItemContainer.visibility)
        assertEquals("Ben Ortiz", ben.reviewAuthorNameDisabled.text.toString())
        assertEquals(2f, ben.reviewRatingDisabled.rating)
        assertEquals("Midtown", ben.reviewStoreNameDisabled.text.toString())
        assertEquals("New York, NY", ben.reviewLocationDisabled.text.toString())
        // Compared with Utils' own output for the review's time, so the check holds whatever
        // today's date is.
        assertEquals(Utils.getTimeElapsedFrom(f.adapter!!.data!![0].timeReview, main), ben.reviewTimeElapsedDisabled.text.toString())
        assertEquals("Facebook", ben.viewModel!!.namePlatform)
        assertEquals(View.GONE, ben.reviewRepliedBadgeDisabled.visibility)
        val chloe = holder(f, 2).reviewListDataBinding // 5003: published and replied
        assertEquals(View.VISIBLE, chloe.reviewItemContainer.visibility)
        assertEquals(View.VISIBLE, chloe.reviewRepliedBadge.visibility)

        // Scrolling to the end loads page two, for 20 reviews in all.
        scrollToEnd(f, 20)
        assertEquals(newest(20), shown(f))

        // The new review becomes ApiServer's newest and must head the list after the refresh.
        val added = ApiServer.addReview(5, "Just tried it, lovely.")
        f.list.scrollToPosition(0) // a pull starts at the top
        frame()
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(f.swipeContainer) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh empties the adapter at once, before the first page comes back.
        assertEquals(0, f.adapter!!.itemCount)
        waitFor("reload") { f.adapter!!.itemCount == 10 }
        assertEquals(added.id, shown(f)[0])
        assertEquals(newest(10), shown(f))
        scrollToEnd(f, 20)

        realm.beginTransaction()
        // Marks the cached list as updated 25 hours ago. It also adds a local review stamped with
        // the current time, which would sort first if the cache were shown.
        realm.where(ReviewListState::class.java).findFirst()!!.lastUpdated = Date(System.currentTimeMillis() - 25 * 3600_000L)
        realm.copyToRealmOrUpdate(Review().apply { idReview = "stale"; timeReview = System.currentTimeMillis() })
        realm.commitTransaction()
        // Reopening the reviews finds the cache stale and reloads from ApiServer, so "stale" is
        // gone and only the newest ten show.
        main.findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(R.id.nav_reviews, 0)
        frame()
        f = openList(main)
        assertEquals(newest(10), shown(f))

        // The floating button starts ReviewRequestActivity.
        f.mFab.performClick()
        assertEquals(ReviewRequestActivity::class.java.name, nextStarted(main).component!!.className)
    }

    @Test
    fun filterDrawerAppliesCheckedFiltersShowsEmptyViewAndClears() {
        val main = startSignedIn()
        val f = openList(main)
        val menu = main.filterDrawer.menu
        // Each filter item carries a checkbox as its action view, and the site items use ids 1, 2
        // and 3.
        fun box(id: Int) = menu.findItem(id).actionView as AppCompatCheckBox
        fun apply() = main.filterDrawer.findViewById<View>(R.id.filterDrawerButton).performClick()
        assertEquals(listOf("Google", "Facebook", "Yelp"), listOf(1, 2, 3).map { menu.findItem(it).title.toString() })
        // Checks high and low ratings, no response, and sites 1 and 3 (Google and Yelp).
        listOf(R.id.filter_rating_high, R.id.filter_rating_low, R.id.filter_no_response, 1, 3).forEach { box(it).isChecked = true }
        apply()
        // The checked boxes become query values: ratings "4,5,1,2" (high first, then low), sites
        // "1,3" and the filter "no_response".
        assertEquals(listOf("4,5,1,2", "1,3", "no_response"), listOf(f.ratings, f.sites, f.filter))
        // The expected page is the first ten of ApiServer's reviews without a rating of 3, not on
        // site 2 and without a reply.
        val expected = ApiServer.reviews().filter { it.rating != 3 && it.siteId != 2 && it.reply == null }.take(10).map { it.id }
        waitFor("filtered reviews") { shown(f) == expected }
        // A filtered list changes the toolbar title.
        assertEquals("Reviews - Filtered", f.mToolbar.title.toString())
        assertEquals(View.GONE, f.mNoReviewsText.visibility)

        // Leaves only Google checked, then adds the middle rating, a combination that matches no
        // review.
        listOf(R.id.filter_rating_high, R.id.filter_rating_low, R.id.filter_no_response, 3).forEach { box(it).isChecked = false }
        box(R.id.filter_rating_mid).isChecked = true // no rating of 3 on Google
        apply()
        waitFor("empty view") { f.mNoReviewsText.visibility == View.VISIBLE }
        // The empty view appears and the adapter is empty.
        assertEquals(0, f.adapter!!.itemCount)

        // The clear button in the drawer header drops all filters, unchecks the boxes and restores
        // the full list and its title.
        main.filterDrawer.getHeaderView(0).findViewById<View>(R.id.filter_clear_filters).performClick()
        waitFor("full list") { shown(f) == newest(10) }
        assertEquals("Reviews", f.mToolbar.title.toString())
        assertEquals(View.GONE, f.mNoReviewsText.visibility)
        assertFalse(box(1).isChecked || box(R.id.filter_rating_mid).isChecked)
    }

    @Test
    fun swipeLeftOpensReplyAndSwipeRightFlipsPublished() {
        val main = startSignedIn()
        val f = openList(main)
        val swipes = swipes(f)
        // Review 5008 cannot be published, so its row offers only the left swipe.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, LEFT), swipes.getMovementFlags(f.list, holder(f, 7))) // 5008 unpublishable
        // A left swipe on 5002 opens the reply screen for that review.
        swipes.onSwiped(holder(f, 0), LEFT)
        val reply = nextStarted(main)
        assertEquals(ReviewReplyActivity::class.java.name, reply.component!!.className)
        assertEquals("5002", reply.getStringExtra("review_id"))

        // A right swipe on the unpublished 5002 publishes it on the server and in Realm, and the
        // row switches to its enabled container.
        swipes.onSwiped(holder(f, 0), RIGHT)
        waitFor("published on the stand-in") { ApiServer.review("5002")!!.published }
        assertTrue(realm.where(Review::class.java).equalTo("idReview", "5002").findFirst()!!.published)
        assertEquals(View.VISIBLE, holder(f, 0).reviewListDataBinding.reviewItemContainer.visibility)
    }

    @Test
    fun withoutReplyPermissionSwipeLeftMailsOrOpensTheRespondPage() {
        val main = startSignedIn("viewer@example.com")
        val f = openList(main)
        swipes(f).onSwiped(holder(f, 0), LEFT) // 5002 on Facebook: a mailto: respond URL
        // The chooser's EXTRA_INTENT holds a mail intent addressed from the review's respond URL.
        val chooser = nextStarted(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("replies+5002@facebook.example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        swipes(f).onSwiped(holder(f, 1), LEFT) // 5001 on Google: a web respond page
        val web = nextStarted(main)
        // A web respond page opens in WebBrowserActivity, with the link in the URL extra.
        assertEquals(WebBrowserActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1:8089/respond/google/5001", web.getStringExtra("URL"))
    }

    @Test
    fun anErrorAnswerToARefreshStopsTheSpinnerAndTheRefreshIndicator() {
        val main = startSignedIn()
        val f = openList(main)
        ApiServer.forgetTokens() // the stand-in now answers 401
        f.swipeContainer.isRefreshing = true // as a pull does before it calls the listener
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(f.swipeContainer) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both the spinner and the refresh indicator must stop, even though the refresh failed.
        waitFor("the indicators to stop") { f.spinner.visibility == View.GONE && !f.swipeContainer.isRefreshing }
    }

    @Test
    fun aDetailAndBackLeaveOneDrawerToggle() {
        val main = startSignedIn()
        // Opening a detail and then going Up brings back the list screen.
        tapUp(openReview(main.supportFragmentManager, "5003").requireView().findViewById<Toolbar>(R.id.detail_toolbar))
        waitFor("the list again") { (main.supportFragmentManager.findFragmentById(R.id.flContent) as? ReviewListFragment)?.view != null }
        // Exactly one ActionBarDrawerToggle may stay registered on the drawer, owned by
        // ReviewListFragmentBase. A toggle left by the detail or by an earlier list would show up
        // here.
        assertEquals(listOf(ReviewListFragmentBase::class.java), main.drawerToggleOwners())
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    fun onALargeScreenAFilterWithNoMatchesBeforeTheFirstPageShowsTheEmptyView() {
        // MainActivity is launched from the intent the splash screen started.
        signIn()
        val intent = nextStarted(launch(SplashScreenActivity::class.java).get(), "MainActivity")
        val main: MainActivity
        synchronized(ApiServer::class.java) { // the stand-in answers once the filter is applied
            main = launch(MainActivity::class.java, intent).get()
            // No rating of 3 on Google.
            listOf(R.id.filter_rating_mid, 1).forEach { (main.filterDrawer.menu.findItem(it).actionView as AppCompatCheckBox).isChecked = true }
            // The filter is applied before any page has arrived, and the list must still end on
            // the empty view.
            main.filterDrawer.findViewById<View>(R.id.filterDrawerButton).performClick()
        }
        val panes = main.supportFragmentManager.findFragmentById(R.id.flContent) as MultipaneReviewsFragment
        // On a large screen the list sits in a child container of MultipaneReviewsFragment.
        val f = panes.childFragmentManager.findFragmentById(R.id.list_container) as ReviewListFragment
        waitFor("the empty view") { f.mNoReviewsText.visibility == View.VISIBLE }
    }
}
