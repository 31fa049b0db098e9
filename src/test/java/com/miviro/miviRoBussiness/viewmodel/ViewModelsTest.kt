package com.miviro.miviRoBussiness.viewmodel

import android.app.Activity
import android.content.Intent
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.ReviewReplyActivity
import com.miviro.miviRoBussiness.activities.WebBrowserActivity
import com.miviro.miviRoBussiness.models.Permission
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ViewModelsTest : AppTest() {
    /** What the detail's reply button and the row's reply swipe start for a review answered at [urlResponse]. */
    private fun replyRoutes(canReply: Boolean, urlResponse: String): List<Intent> {
        val host = launch(Activity::class.java).get()
        val review = Review().apply {
            idReview = "5004"; this.urlResponse = urlResponse; nameLocation = "Harbor Street"; rating = 3; reviewBody = "Fine."
        }
        val user = User("7", "Olivia", "Owner", "owner@example.com", Permission(false, false, false, false, canReply, false))
        ReviewDetailViewModel(host, review, user).onClickReply().onClick(null)
        ReviewItemViewModel(host, review).onReplySwipe(user)
        return listOf(shadowOf(host).nextStartedActivity, shadowOf(host).nextStartedActivity)
    }

    private fun assertReplyScreen(intents: List<Intent>) = intents.forEach {
        assertEquals(ReviewReplyActivity::class.java.name, it.component!!.className)
        assertEquals("5004", it.getStringExtra("review_id"))
    }

    @Test
    fun replyGoesInAppWithPermissionElseByEmailOrWebPageAsUrlResponseSays() {
        val page = "http://127.0.0.1:8089/respond/google/5004"
        assertReplyScreen(replyRoutes(true, page))
        for (address in listOf("mailto:replies+5004@facebook.example.com", "replies+5004@facebook.example.com"))
            replyRoutes(false, address).forEach {
                val mail = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_SEND, mail.action)
                assertArrayEquals(arrayOf("replies+5004@facebook.example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
                assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("\n\nHarbor Street\n3 / 5\nFine.\n"))
            }
        replyRoutes(false, page).forEach {
            assertEquals(WebBrowserActivity::class.java.name, it.component!!.className)
            assertEquals(page, it.getStringExtra("URL"))
        }
        MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION = true
        try {
            assertReplyScreen(replyRoutes(false, page))
        } finally {
            MiviRo.ALLOW_TO_REPLY_WITHOUT_PERMISSION = false
        }
    }
}
