/*
 * Tests the feedback form, which sends only when a GPS fix arrives after Send has been tapped; a
 * fix that came earlier sends nothing. fix simulates a GPS location on the shadow LocationManager
 * with the current wall time and elapsed time. The first test checks that the form is prefilled
 * from the signed-in user, that field errors appear one at a time, and that a valid send posts to
 * location 103. The second test checks that a refused post keeps the form open and that destroying
 * the activity removes the GPS listeners.
 */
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SubmitFeedbackActivityTest : AppTest() {
    private fun ShadowLocationManager.fix() = simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply {
        // Both time fields are set to now, so the simulated fix carries a current timestamp.
        latitude = 40.6950; longitude = -73.9940; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    @Test
    fun checksTheFormThenSendsFeedbackToTheLocationNearestTheNextFix() {
        startSignedIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val form = launch(SubmitFeedbackActivity::class.java).get()
        val gps = shadowOf(form.getSystemService(LocationManager::class.java))
        val name = form.findViewById<EditText>(R.id.name_submit)
        val email = form.findViewById<EditText>(R.id.email_submit)
        val submit = form.findViewById<View>(R.id.submit_feedback_button)
        assertEquals("Olivia Owner" to "owner@example.com", name.text.toString() to email.text.toString())
        gps.fix()
        repeat(3) { // the fix's lookup, what its answer starts, and that answer
            // Each round runs what is queued on the main looper, then waits until no HTTP call is
            // running.
            shadowOf(Looper.getMainLooper()).idle()
            waitFor("no call") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 }
        }
        assertFalse("a fix before Send sends nothing", ApiServer.feedbacks().isNotEmpty() || form.isFinishing || ShadowToast.shownToastCount() > 0)

        name.setText("")
        email.setText("")
        submit.performClick()
        // Errors appear one at a time: an empty name is flagged first, and the empty email is not
        // yet flagged.
        assertEquals(form.getString(R.string.error_field_required), name.error?.toString())
        assertNull(email.error)
        name.setText("Olivia Owner")
        submit.performClick()
        assertEquals(form.getString(R.string.error_field_required), email.error?.toString())
        email.setText("owner@example")
        submit.performClick()
        // A present email without a domain ending gets the invalid-email error instead of the
        // required-field error.
        assertEquals(form.getString(R.string.error_invalid_email), email.error?.toString())

        email.setText("owner@example.com")
        form.findViewById<RatingBar>(R.id.ratingBarFeedback).rating = 4f
        form.findViewById<EditText>(R.id.reviewText).setText("Lovely brunch.")
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // GPS updates come every 2 s
        gps.fix()
        waitFor("the feedback") { ApiServer.feedbacks().isNotEmpty() }
        // Name and email come from the form, the rating 4f is sent as "4", and the location id is
        // 103.
        assertEquals(mapOf("email" to "owner@example.com", "location_id" to "103", "review" to "Lovely brunch.", "reviewer" to "Olivia Owner", "rating" to "4"),
            ApiServer.feedbacks().single())
        waitFor("the form to close") { form.isFinishing }
        assertEquals("Feedback sent!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedSendIsReportedAndLeavingStopsTheGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = launch(SubmitFeedbackActivity::class.java)
        val form = screen.get()
        val gps = shadowOf(form.getSystemService(LocationManager::class.java))
        form.findViewById<EditText>(R.id.name_submit).setText("Olivia Owner")
        form.findViewById<EditText>(R.id.email_submit).setText("owner@example.com")
        form.findViewById<View>(R.id.submit_feedback_button).performClick() // no stars given
        gps.fix()
        waitFor("the answer") { ShadowToast.shownToastCount() > 0 }
        assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast())
        // After the failure the latest dialog is no longer showing and the form has not finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || form.isFinishing)
        screen.pause().stop().destroy()
        // Destroying the activity leaves no location listener registered.
        assertTrue(gps.getLocationUpdateListeners().isEmpty())
    }
}
