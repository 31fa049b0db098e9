/*
 * Drives DashboardFragment inside MainActivity under Robolectric, with ApiServer answering the
 * app's requests and Realm holding the downloaded data. openDashboard signs in, waits for the
 * volume download, lets a test edit Realm, and then opens the Dashboard from the drawer. The
 * helpers read the cards back as the text and chart data a user would see. settle idles the paused
 * main looper in small steps, while waitFor polls until the laid-out cards show the expected
 * figures.
 */
package com.miviro.miviRoBussiness.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apistub.ApiServer
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.activities.LocationSearchActivity
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.activities.SplashScreenActivity
import com.miviro.miviRoBussiness.adapters.DashboardAdapter
import com.miviro.miviRoBussiness.models.AggregateRating
import com.miviro.miviRoBussiness.models.ReviewForVolume
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.miviro.miviRoBussiness.utilities.MyFillFormatter
import io.realm.Realm
import io.realm.RealmList
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Calendar

/** A tall phone screen, so that all five cards are laid out. */
@Config(qualifiers = "h3000dp")
class DashboardFragmentTest : AppTest() {
    /**
     * Moves the paused main looper's clock 50 ms and runs whatever became due, so posted work and
     * layout happen between polls.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Signed in, the start's volume download done ([prepare] then runs), and the drawer's Dashboard opened. */
    private fun openDashboard(prepare: () -> Unit = {}): MainActivity {
        val main = startSignedIn()
        MiviRo.downloadDataForVolume() // as MiviRo.onCreate does for a returning user
        // prepare runs only after this, so its Realm edits come after the downloaded rows.
        waitFor("the volume download") { MiviRo.hasFinished }
        prepare()
        // Opens the Dashboard through the drawer menu, the same path a user's tap takes.
        main.findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(R.id.nav_dashboard, 0)
        settle()
        return main
    }

    /**
     * Only a bound row has a view holder, so this throws until that card is laid out. The
     * tall-screen qualifier keeps all five cards laid out.
     */
    private fun DashboardFragment.card(position: Int): View =
        requireView().findViewById<RecyclerView>(R.id.dashboard_recyclerview).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.shown(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The group's children, in layout order.
     */
    private fun View.rows(id: Int) = findViewById<ViewGroup>(id).let { g -> (0 until g.childCount).map(g::getChildAt) }

    /** Overall rating and count, platform rows, source legend and sentiment legend, as shown. */
    private fun DashboardFragment.figures(): List<Any> {
        val platforms = card(2).rows(R.id.platforms_recyclerview)
            .map { it.shown(R.id.location_name_text) + ": " + it.shown(R.id.platform_rating_info_text) }
        fun legend(card: Int) = card(card).rows(R.id.legendContainer).map { it.shown(R.id.legendLabel) }
        // The order is the card 0 average and total, the card 2 platform rows, the card 3 source
        // legend and the card 4 sentiment legend.
        return listOf(card(0).shown(R.id.average_ratings_text), card(0).shown(R.id.total_ratings_text), platforms, legend(3), legend(4))
    }

    /**
     * Card 1's chart. Its data is null until the chart gets its sets, and then this throws.
     */
    private fun DashboardFragment.volumeSets(): List<ILineDataSet> = card(1).findViewById<LineChart>(R.id.volumeChart).data!!.dataSets

    /**
     * Maps each entry's day (x) to its count (y) and leaves out days with zero.
     */
    private fun ILineDataSet.nonZeroDays() =
        (0 until entryCount).map(::getEntryForIndex).filter { it.y != 0f }.associate { it.x.toInt() to it.y.toInt() }

    /**
     * Reading a card that is not laid out yet throws, and runCatching turns that into a failed
     * poll.
     */
    private fun waitForFigures(dashboard: DashboardFragment, vararg figures: Any) =
        waitFor("figures ${figures.toList()}") { settle(); runCatching { dashboard.figures() }.getOrNull() == figures.toList() }

    @Test
    fun dashboardShowsAllLocationsRefreshesAndOpensTheChosenLocation() {
        val main = openDashboard()
        val all = main.supportFragmentManager.findFragmentById(R.id.flContent) as DashboardFragment
        // 3.48 is the mean weighted by review count: 4.00×10 + 3.29×7 (23 stars) + 3.00×8 = 87
        // stars over 25 reviews. Source shares are counts over 25: 10, 8 and 7 give 40%, 32% and
        // 28%. Sentiment counts 14, 4 and 7 give 56%, 16% and 28%. Rows are expected in order of
        // falling average and legends in order of falling share.
        waitForFigures(all, "3.48", "25",
            listOf("Google: 4.00 average from 10 reviews", "Yelp: 3.29 average from 7 reviews", "Facebook: 3.00 average from 8 reviews"),
            listOf("Google 40%", "Facebook 32%", "Yelp 28%"), listOf("Positive 56%", "Neutral 16%", "Negative 28%"))
        val icons = all.card(2).rows(R.id.platforms_recyclerview).map { it.findViewById<ImageView>(R.id.platform_icon) }
        // Icons load asynchronously, and a BitmapDrawable means the image has arrived.
        waitFor("the site icons") { settle(); icons.all { it.drawable is BitmapDrawable } }
        // The 23 reviews of the last 30 days in sets negative, neutral, positive: 6 negative on top of 13 positive on top of 4 neutral.
        assertEquals(listOf(23, 4, 17), all.volumeSets().map { it.nonZeroDays().values.sum() })

        // Adds a rating of 1 at location 102 on site 1 (Google). Google becomes 41 stars over 11
        // reviews, or 3.73, and the total 88 over 26, or 3.38. Negative rises to 8 of 26, or 31%.
        ApiServer.addReview(1, "Cold soup", locationId = "102", siteId = 1)
        // The refresh listener sits in SwipeRefreshLayout's private mListener field, and calling
        // it by reflection starts the refresh that a pull would.
        val swipe = all.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Kept for the return from the single-location dashboard, which must show these same
        // refreshed figures.
        val refreshed = arrayOf("3.38", "26",
            listOf("Google: 3.73 average from 11 reviews", "Yelp: 3.29 average from 7 reviews", "Facebook: 3.00 average from 8 reviews"),
            listOf("Google 42%", "Facebook 31%", "Yelp 27%"), listOf("Positive 54%", "Neutral 15%", "Negative 31%"))
        waitForFigures(all, *refreshed)

        // Robolectric records the started intent instead of launching it, so the search screen is
        // launched here and its result passed back to main by hand.
        shadowOf(main).clickMenuItem(R.id.location_search)
        val searchIntent = nextStarted(main, "the location search")
        val search = launch(LocationSearchActivity::class.java, searchIntent).get()
        val rows = search.findViewById<RecyclerView>(R.id.search_results_recycler_view)
        settle()
        // Row 1 of the results is the location whose dashboard follows, titled Miviro Midtown.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        settle()
        val single = main.supportFragmentManager.findFragmentByTag("singleLocation") as DashboardFragment
        // 3.00×1 + 2.75×4 + 2.00×2 = 18 stars over 7 reviews gives 2.57. Counts of 4, 2 and 1
        // reviews give 57%, 29% and 14%.
        waitForFigures(single, "2.57", "7",
            listOf("Yelp: 3.00 average from 1 reviews", "Google: 2.75 average from 4 reviews", "Facebook: 2.00 average from 2 reviews"),
            listOf("Google 57%", "Facebook 29%", "Yelp 14%"), listOf("Positive 29%", "Neutral 14%", "Negative 57%"))
        assertEquals("Miviro Midtown", main.supportActionBar!!.title)

        // Back pops the single-location fragment, and the all-locations fragment must be the same
        // instance, not a rebuilt one.
        main.onBackPressed()
        settle()
        assertNull(main.supportFragmentManager.findFragmentByTag("singleLocation"))
        assertSame(all, main.supportFragmentManager.findFragmentById(R.id.flContent))
        waitForFigures(all, *refreshed)
    }

    @Test
    fun volumeChartCountsEachDayBySentimentAndStacksTheBands() {
        val now = Calendar.getInstance().timeInMillis
        val hour = 3600_000L
        val main = openDashboard {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            // Clears the downloaded volume rows, so only the reviews added below are counted.
            realm.where(ReviewForVolume::class.java).findAll().deleteAllFromRealm()
            // Each pair is (rating, hours ago). 12 h falls on day -1, 36 h on day -2 and 29.5 days
            // on day -30. 31 days lies outside the 30 days the chart covers.
            listOf(5 to 12, 3 to 12, 1 to 12, 4 to 36, 4 to 36, 2 to 29 * 24 + 12, 5 to 31 * 24).forEachIndexed { i, (rating, hoursAgo) ->
                realm.copyToRealmOrUpdate(ReviewForVolume().apply { idReview = "v$i"; this.rating = rating; timeReview = now - hoursAgo * hour })
            }
            realm.commitTransaction()
        }
        val dashboard = main.supportFragmentManager.findFragmentById(R.id.flContent) as DashboardFragment
        waitFor("the volume card") { settle(); runCatching { dashboard.volumeSets() }.isSuccess } // the cards come with the figures
        // The sets come in the order negative, neutral, positive.
        val (negative, neutral, positive) = dashboard.volumeSets()
        // On day -1, ratings 5, 3 and 1 give neutral 1, positive 1+1 = 2 and negative 2+1 = 3. On
        // day -2, two ratings of 4 give positive 2 and negative 2, with neutral 0. On day -30, a
        // rating of 2 gives negative 1.
        assertEquals(mapOf(-30 to 1, -2 to 2, -1 to 3), negative.nonZeroDays())
        assertEquals(mapOf(-2 to 2, -1 to 2), positive.nonZeroDays())
        assertEquals(mapOf(-1 to 1), neutral.nonZeroDays())
        // Each of the 30 days has an entry, days with zero included.
        assertEquals((-30..-1).toList(), (0 until neutral.entryCount).map { neutral.getEntryForIndex(it).x.toInt() })
        // Each band is filled down to the line beneath it, the lowest down to zero.
        assertSame(positive, (negative.fillFormatter as MyFillFormatter).boundarySet)
        assertSame(neutral, (positive.fillFormatter as MyFillFormatter).boundarySet)
        assertTrue((neutral.fillFormatter as MyFillFormatter).boundarySet.nonZeroDays().isEmpty())
    }

    @Test
    fun aPlatformThatNoSiteOfTheCompanyNamesShowsItsRowWithThePlaceholder() {
        val main = openDashboard {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            // Yelp's label is removed from the company's sites, so Yelp's platform row can find no
            // icon.
            realm.where(UserCompanyInfo::class.java).findFirst()!!.sites.removeAll { it.label == "Yelp" }
            realm.commitTransaction()
        }
        val dashboard = main.supportFragmentManager.findFragmentById(R.id.flContent) as DashboardFragment
        // The Yelp row still shows its figures even without a site entry.
        waitFor("the platform rows") { settle(); runCatching { dashboard.figures()[2] }.getOrNull() == listOf("Google: 4.00 average from 10 reviews",
            "Yelp: 3.29 average from 7 reviews", "Facebook: 3.00 average from 8 reviews") }
        val icons = dashboard.card(2).rows(R.id.platforms_recyclerview)
            .associate { it.shown(R.id.location_name_text) to it.findViewById<ImageView>(R.id.platform_icon) }
        waitFor("the site icons") { settle(); icons.getValue("Google").drawable is BitmapDrawable && icons.getValue("Facebook").drawable is BitmapDrawable }
        // The Yelp row keeps a GradientDrawable placeholder, while the other two rows get bitmaps.
        assertTrue(icons.getValue("Yelp").drawable is GradientDrawable)
    }

    @Test
    fun volumeSeriesOfUnequalLengthStackOnZeroWhereTheSeriesBeneathEnds() {
        // Builds entries at x = 0, 1, 2 … with the given counts.
        fun series(vararg ys: Int) = ArrayList(ys.mapIndexed { x, y -> Entry(x.toFloat(), y.toFloat()) })
        val entries = hashMapOf("neutral" to series(1), "positive" to series(2, 3), "negative" to series(4, 5, 6))
        // Only the constructor's effect on entries is checked, since it stacks the series in the
        // map in place.
        DashboardAdapter(app, null, null, RealmList(), null, entries)
        // Positive 2, 3 plus neutral's 1 on day 0 and nothing on day 1 gives 3, 3. Negative 4, 5,
        // 6 plus those stacked values gives 7, 8, and 6 past positive's end.
        assertEquals(listOf(3f, 3f), entries["positive"]!!.map { it.y })
        assertEquals(listOf(7f, 8f, 6f), entries["negative"]!!.map { it.y })
    }

    @Test
    fun leavingForTheReviewsLetsGoOfTheBackStack() {
        val main = openDashboard()
        // Moving to the reviews replaces the dashboard in the content frame.
        main.findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(R.id.nav_reviews, 0)
        settle()
        shadowOf(app).clearNextStartedActivities()
        // Opening a review from the list that replaced the dashboard must stay in this activity.
        openReview(main.supportFragmentManager, "5003")
        assertNull(shadowOf(app).nextStartedActivity) // no new MainActivity over this one
    }

    @Test
    fun backingOutOfALocationBeforeItsFiguresArriveDropsItsRequests() {
        val main = openDashboard()
        shadowOf(main).clickMenuItem(R.id.location_search)
        // The result carries location id 102 directly, without going through a search screen.
        shadowOf(main).receiveResult(nextStarted(main, "the location search"), Activity.RESULT_OK, Intent().putExtra("location_id", "102"))
        // Runs the pending transaction now, so the single-location dashboard starts its requests
        // before back is pressed.
        main.supportFragmentManager.executePendingTransactions() // the location's dashboard asks for its figures
        shadowOf(app).clearNextStartedActivities()
        main.onBackPressed()
        // Polls OkHttp's dispatcher until none of the app's calls is running, so each answer has
        // been handled or dropped.
        waitFor("its requests to end") { (MiviRo.retrofitClient.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }
        settle()
        // Answers that arrive after the fragment has left must not start any activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aDashboardLeftWhileTheVolumeDownloadRunsStopsWaitingForIt() {
        signIn()
        // MainActivity is launched from the intent the splash screen started.
        val controller = launch(MainActivity::class.java, nextStarted(launch(SplashScreenActivity::class.java).get()))
        // Forced to false, so the dashboard waits on the download.
        MiviRo.hasFinished = false // the start's volume download is still running
        controller.get().findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(R.id.nav_dashboard, 0)
        controller.get().supportFragmentManager.executePendingTransactions()
        // Recreation destroys the waiting dashboard and builds a new one.
        controller.recreate() // the device turns before the dashboard got its figures
        // Polls Realm until an AggregateRating row has been stored.
        waitFor("the new dashboard's figures") { Realm.getDefaultInstance().where(AggregateRating::class.java).findFirst() != null }
        // Ending the download now lets any wait left over from the old dashboard run within the
        // ten idled seconds. The content frame must still hold a DashboardFragment afterwards.
        MiviRo.hasFinished = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.flContent) is DashboardFragment)
    }
}
