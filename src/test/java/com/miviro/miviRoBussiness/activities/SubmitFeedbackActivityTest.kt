package com.miviro.miviRoBussiness.activities

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SubmitFeedbackActivityTest : AppTest() {
    @Test
    fun checksTheFormThenSendsFeedbackToTheLocationNearestTheNextFix() {
        startSignedIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val form = launch(SubmitFeedbackActivity::class.java).get()
        val gps = shadowOf(form.getSystemService(LocationManager::class.java))
        fun fix() = gps.simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.6950; longitude = -73.9940; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val name = form.findViewById<EditText>(R.id.name_submit)
        val email = form.findViewById<EditText>(R.id.email_submit)
        val submit = form.findViewById<View>(R.id.submit_feedback_button)
        assertEquals("Olivia Owner" to "owner@example.com", name.text.toString() to email.text.toString())
        fix()
        repeat(2) { // the fix's lookup, then what its answer starts
            shadowOf(Looper.getMainLooper()).idle()
            waitFor("no call") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 }
        }
        assertFalse("a fix before Send sends nothing", ApiServer.feedbacks().isNotEmpty() || form.isFinishing)

        name.setText("")
        email.setText("")
        submit.performClick()
        assertEquals(form.getString(R.string.error_field_required), name.error?.toString())
        assertNull(email.error)
        name.setText("Olivia Owner")
        submit.performClick()
        assertEquals(form.getString(R.string.error_field_required), email.error?.toString())
        email.setText("owner@example")
        submit.performClick()
        assertEquals(form.getString(R.string.error_invalid_email), email.error?.toString())

        email.setText("owner@example.com")
        form.findViewById<RatingBar>(R.id.ratingBarFeedback).rating = 4f
        form.findViewById<EditText>(R.id.reviewText).setText("Lovely brunch.")
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // GPS updates come every 2 s
        fix()
        waitFor("the feedback") { ApiServer.feedbacks().isNotEmpty() }
        assertEquals(mapOf("email" to "owner@example.com", "location_id" to "103", "review" to "Lovely brunch.", "reviewer" to "Olivia Owner", "rating" to "4"),
            ApiServer.feedbacks().single())
        waitFor("the form to close") { form.isFinishing }
        assertEquals("Feedback sent!", ShadowToast.getTextOfLatestToast())
    }
}
