package com.miviro.miviRoBussiness.activities

import android.Manifest
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SubmitFeedbackActivityTest : AppTest() {
    @Test
    fun checksTheFormThenSendsFeedbackToTheLocationNearestTheNextFix() {
        startSignedIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val form = launch(SubmitFeedbackActivity::class.java).get()
        val name = form.findViewById<EditText>(R.id.name_submit)
        val email = form.findViewById<EditText>(R.id.email_submit)
        val submit = form.findViewById<View>(R.id.submit_feedback_button)
        assertEquals("Olivia Owner" to "owner@example.com", name.text.toString() to email.text.toString())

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
        val fix = android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.6950; longitude = -73.9940; time = System.currentTimeMillis() }
        shadowOf(form.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        waitFor("the feedback") { ApiServer.feedbacks().isNotEmpty() }
        assertEquals(mapOf("email" to "owner@example.com", "location_id" to "103", "review" to "Lovely brunch.", "reviewer" to "Olivia Owner", "rating" to "4"),
            ApiServer.feedbacks().single())
        waitFor("the form to close") { form.isFinishing }
        assertEquals("Feedback sent!", ShadowToast.getTextOfLatestToast())
    }
}
