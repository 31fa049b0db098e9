/*
 * Tests the review detail screen and defines two helpers that the list tests also use. openReview
 * waits for a review to reach the list adapter, scrolls to it and taps it. It then waits until a
 * ReviewDetailFragment for that id has a view in the detail container. The list and detail
 * containers are the same on a phone and differ in the two-pane layout. The tests read the
 * detail's fields, use its toolbar menu, go Up and open the image gallery.
 */
package com.miviro.miviRoBussiness.fragments

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.activities.DetailReviewActivity
import com.miviro.miviRoBussiness.activities.FullScreenImageGalleryActivity
import com.miviro.miviRoBussiness.adapters.ReviewsAdapter
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.models.Review
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Waits for review [id] in the list of [listPane], taps its row and returns the detail that opens in [detailPane]. */
internal fun AppTest.openReview(fm: FragmentManager, id: String, listPane: Int = R.id.flContent,
                                detailPane: Int = R.id.flContent): ReviewDetailFragment {
    // Takes the RecyclerView from the ReviewListFragment in listPane, and the cast throws if the
    // pane holds something else.
    val list = (fm.findFragmentById(listPane) as ReviewListFragment).list
    var pos = -1
    // The first page loads asynchronously, so each poll searches for the id again. pos stays -1
    // until the id is found.
    waitFor("review $id in the list") { pos = (list.adapter as ReviewsAdapter).data!!.indexOfFirst { it.idReview == id }; pos >= 0 }
    // A row has a view holder only once it is laid out, which is why the scroll and the second
    // wait are needed.
    list.scrollToPosition(pos)
    waitFor("its row") { list.findViewHolderForAdapterPosition(pos) != null }
    list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    var detail: ReviewDetailFragment? = null
    waitFor("its detail") {
        // The fragment is matched by its idReview argument because an earlier detail may still sit
        // in the pane, as in the two-pane layout.
        detail = fm.findFragmentById(detailPane) as? ReviewDetailFragment
        detail?.arguments?.getString("idReview") == id && detail!!.view != null
    }
    return detail!!
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps the Up arrow of [toolbar]. */
internal fun tapUp(toolbar: Toolbar) = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()

class ReviewDetailFragmentTest : AppTest() {
    @Test
    fun rowOpensDetailWithReplyPublishToggleAndShareThenUpReturnsToList() {
        val main = startSignedIn()
        // Review 5003 is published and has a reply.
        val view = openReview(main.supportFragmentManager, "5003").requireView()
        assertEquals("Chloe Park", view.text(R.id.detail_review_author_name))
        assertNotNull(view.findViewById<ImageView>(R.id.detail_review_author_avatar).drawable)
        assertEquals("Nice brunch, a bit noisy.", view.text(R.id.detail_review_body_snippet))
        assertEquals("Brooklyn, NY", view.text(R.id.detail_review_location))
        // The elapsed time depends on today's date, so only its form is checked.
        assertTrue(view.text(R.id.detail_review_time_elapsed).matches(Regex("\\d days? ago")))
        assertEquals(4f, view.findViewById<RatingBar>(R.id.review_rating).rating)
        assertEquals("Reply from Olivia Owner", view.text(R.id.reply_author_text))
        assertEquals("Thanks Chloe, glad you enjoyed brunch!", view.text(R.id.reply_body))
        // A review without images hides the image view.
        assertEquals(View.GONE, view.findViewById<View>(R.id.detail_review_image).visibility)

        val toolbar = view.findViewById<Toolbar>(R.id.detail_toolbar)
        // The toolbar menu is inflated only after the view appears.
        waitFor("the detail menu") { toolbar.menu.findItem(R.id.menu_item_published) != null }
        // Toggling published on a published review unpublishes it on the server, in Realm and in
        // the menu's check state.
        toolbar.menu.performIdentifierAction(R.id.menu_item_published, 0)
        waitFor("the unpublish call") { !ApiServer.review("5003")!!.published }
        assertFalse(Realm.getDefaultInstance().where(Review::class.java).equalTo("idReview", "5003").findFirst()!!.published)
        assertFalse(toolbar.menu.findItem(R.id.menu_item_published).isChecked)

        toolbar.menu.performIdentifierAction(R.id.menu_item_share, 0)
        // Sharing starts a chooser whose EXTRA_INTENT holds the share intent with the review's
        // share link.
        val share = nextStarted(main, "the share chooser").getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://127.0.0.1:8089/share/reviews/5003", share.getStringExtra(Intent.EXTRA_TEXT))

        tapUp(toolbar)
        waitFor("the list again") { (main.supportFragmentManager.findFragmentById(R.id.flContent) as? ReviewListFragment)?.view != null }
        // After going Up, the filter drawer lists the sites under ids 1 to 3.
        assertEquals(listOf("Google", "Facebook", "Yelp"), listOf(1, 2, 3).map { main.filterDrawer.menu.findItem(it)?.title?.toString() })
    }

    @Test
    fun upOnADetailScreenOpenedOutsideANotificationLeavesIt() {
        startSignedIn()
        // The detail screen reads the review from Realm, so the review must be stored first.
        waitFor("the first page") { Realm.getDefaultInstance().where(Review::class.java).equalTo("idReview", "5003").findFirst() != null }
        // The activity is started directly with a review_id extra, not from a notification.
        val detail = launch(DetailReviewActivity::class.java, Intent(app, DetailReviewActivity::class.java).putExtra("review_id", "5003")).get()
        tapUp(detail.findViewById(R.id.detail_toolbar))
        // Up finishes this activity rather than opening another one.
        assertTrue(detail.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    fun largeScreenShowsListBesideDetailAndATapSwapsTheDetail() {
        val main = startSignedIn()
        // At this screen size the main container holds MultipaneReviewsFragment, with the list and
        // the detail in child containers.
        val panes = main.supportFragmentManager.findFragmentById(R.id.flContent) as MultipaneReviewsFragment
        // The first review is shown in the detail pane without a tap.
        waitFor("the first review in the detail pane") {
            panes.childFragmentManager.findFragmentById(R.id.details_container)?.view != null
        }
        val detail = openReview(panes.childFragmentManager, "5011", R.id.list_container, R.id.details_container)
        assertEquals("Kara Singh", detail.requireView().text(R.id.detail_review_author_name))
        // The list stays beside the detail, and the new detail replaces the first one instead of
        // stacking on top of it.
        assertTrue(panes.childFragmentManager.findFragmentById(R.id.list_container)!!.isVisible)
        assertEquals(1, panes.childFragmentManager.fragments.count { it is ReviewDetailFragment })
    }

    @Test
    fun reviewImageOpensGalleryOnItsLargeImages() {
        val main = startSignedIn()
        // Review 5001 has two images, and tapping its image opens the gallery.
        openReview(main.supportFragmentManager, "5001").requireView().findViewById<View>(R.id.detail_review_image).performClick()
        val intent = nextStarted(main, "the gallery")
        assertEquals(FullScreenImageGalleryActivity::class.java.name, intent.component!!.className)
        // The intent carries the large image links, in order.
        assertEquals(listOf("http://127.0.0.1:8089/static/reviews/5001/1.jpg", "http://127.0.0.1:8089/static/reviews/5001/2.jpg"),
            intent.getStringArrayListExtra("images"))
        val pager = launch(FullScreenImageGalleryActivity::class.java, intent).get().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // Each page's ImageView is tagged with its position, and page 0 exists once the pager is
        // laid out.
        assertNotNull(pager.findViewWithTag<ImageView>(0))
    }
}
