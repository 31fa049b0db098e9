/*
 * Tests the review view models. The first test checks where the detail's reply button leads: it
 * depends on the user's reply permission, the static override flag and the review's urlResponse.
 * The second test checks that the list and detail bindings of a review with no reviewer image
 * still show an avatar. replyRoute builds a review and a user whose only varied permission is the
 * reply one, clicks reply on a bare host activity and returns the intent that was started.
 */
package com.miviro.miviRoBussiness.viewmodel

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.ReviewReplyActivity
import com.miviro.miviRoBussiness.activities.WebBrowserActivity
import com.miviro.miviRoBussiness.databinding.FragmentDetailBinding
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.models.Permission
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ViewModelsTest : AppTest() {
    /** What the detail's reply button starts for a review answered at [urlResponse]. */
    private fun replyRoute(canReply: Boolean, urlResponse: String): Intent {
        val host = launch(Activity::class.java).get()
        val review = Review().apply {
            idReview = "5004"; this.urlResponse = urlResponse; nameLocation = "Harbor Street"; rating = 3; reviewBody = "Fine."
        }
        // canReply is the fifth of Permission's six flags, and all the others stay false.
        val user = User("7", "Olivia", "Owner", "owner@example.com", Permission(false, false, false, false, canReply, false))
        // The click listener is invoked directly, so there is no view to pass.
        ReviewDetailViewModel(host, review, user).onClickReply().onClick(null)
        return shadowOf(host).nextStartedActivity
    }

    private fun assertReplyScreen(intent: Intent) {
        assertEquals(ReviewReplyActivity::class.java.name, intent.component!!.className)
        assertEquals("5004", intent.getStringExtra("review_id"))
    }

    @Test
    fun replyGoesInAppWithPermissionElseByEmailOrWebPageAsUrlResponseSays() {
        val page = "http://127.0.0.1:8089/respond/google/5004"
        assertReplyScreen(replyRoute(true, page))
        // With a mail address, with or without the mailto: prefix, the reply becomes a chooser
        // around an ACTION_SEND to that address. Its text is prefilled with the location, the
        // rating out of 5 and the review body.
        for (address in listOf("mailto:replies+5004@facebook.example.com", "replies+5004@facebook.example.com")) {
            val mail = replyRoute(false, address).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertArrayEquals(arrayOf("replies+5004@facebook.example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("\n\nHarbor Street\n3 / 5\nFine.\n"))
        }
        // Without permission and with a web address, the reply opens the in-app browser at that
        // page.
        val web = replyRoute(false, page)
        assertEquals(WebBrowserActivity::class.java.name, web.component!!.className)
        assertEquals(page, web.getStringExtra("URL"))
        // The flag lets a user without permission reply in the app. It is static state, so finally
        // restores it for later tests.
        MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION = true
        try {
            assertReplyScreen(replyRoute(false, page))
        } finally {
            MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION = false
        }
    }

    @Test
    fun anInHouseReviewWithoutReviewerImageBindsInTheListAndTheDetail() {
        val host = launch(Activity::class.java).get()
        val review = Review().apply {
            // imageReviewer is null, while the profile icon points at ApiServer's image route.
            idReview = "9001"; nameProfile = "MiviRo"; iconProfile = "http://127.0.0.1:8089/static/sites/1.png"; imageReviewer = null; rating = 2
        }
        val row = ReviewListItemBinding.inflate(LayoutInflater.from(host))
        row.viewModel = ReviewItemViewModel(host, review)
        // executePendingBindings applies the view model at once instead of on the next frame.
        row.executePendingBindings()
        val detail = FragmentDetailBinding.inflate(LayoutInflater.from(host))
        detail.viewModel = ReviewDetailViewModel(host, review, User())
        detail.executePendingBindings()
        // Both avatars must end up with a drawable even though the review has no reviewer image.
        assertNotNull(row.reviewAuthorAvatar.drawable)
        assertNotNull(detail.detailReviewAuthorAvatar.drawable)
    }
}
