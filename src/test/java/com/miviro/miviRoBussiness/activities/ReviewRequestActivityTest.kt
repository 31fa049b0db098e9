/*
 * Tests the screen that asks a customer for a review, either as an email request or as a text
 * message. Two helpers reach it in different states. openAndAskForLocation goes through the
 * reviews list, taps the location field, and returns the search intent the screen started for a
 * result, so a test can answer it with receiveResult. openWithOneLocation stores a single Location
 * first; the screen then picks it by itself and hides the field. What is typed as the recipient
 * decides the channel: an email shows up in ApiServer.requests, while a phone number shows the
 * country picker and shows up in ApiServer.textMessages.
 */
package com.miviro.miviRoBussiness.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.Location
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ReviewRequestActivityTest : AppTest() {
    /** A finger on [v]: only a clickable view turns it into a click. */
    private fun tap(v: View) {
        // Both events use time 0 at point (1, 1). Dispatching touches instead of calling
        // performClick means a view whose isClickable is false ignores the tap, which the
        // validation test relies on. The click that ACTION_UP posts runs on the idle.
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.v(id: Int) = findViewById<View>(id)
    /**
     * Every recipient, whether email or phone, goes into the same review_request_email field.
     */
    private fun Activity.type(text: String) = findViewById<EditText>(R.id.review_request_email).setText(text)

    /** Opens the request screen from the reviews list's button, once it has its locations; the search it asks for. */
    private fun openAndAskForLocation(): Pair<ReviewRequestActivity, Intent> {
        val main = startSignedIn()
        // The request button exists only once the list fragment's view is in place.
        waitFor("the reviews list") { main.v(R.id.request_review_fab) != null }
        main.v(R.id.request_review_fab).performClick()
        val request = launch(ReviewRequestActivity::class.java, nextStarted(main)).get()
        // The location field gets its click listener only after the locations are loaded, so
        // clicking earlier would start no search.
        waitFor("the locations") { request.v(R.id.choose_location).hasOnClickListeners() }
        request.v(R.id.choose_location).performClick()
        // The started-for-result record carries the request code, which receiveResult needs to
        // route the answer back to this screen.
        return request to shadowOf(request).nextStartedActivityForResult.intent
    }

    /** Signs in with one location stored and opens the request screen, which then chooses it. */
    private fun openWithOneLocation(): ReviewRequestActivity {
        signIn()
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(Location().apply { id = "103" })
        realm.commitTransaction()
        return launch(ReviewRequestActivity::class.java).get()
    }

    @Test
    fun fetchesLocationsPicksOneThroughTheSearchAndSendsAnEmailRequest() {
        val (request, asked) = openAndAskForLocation()
        // The fetch stored four locations in Realm.
        assertEquals(4, Realm.getDefaultInstance().where(Location::class.java).findAll().size)
        // The search must be opened outside dashboard mode. Because the default passed to
        // getBooleanExtra is true, a missing extra fails the check.
        assertEquals(LocationSearchActivity::class.java.name to false, asked.component!!.className to asked.getBooleanExtra("isDashboard", true))
        shadowOf(request).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("location_id", "102"))
        // The location_id in the result is shown in the field as that location's display text.
        assertEquals("Miviro Midtown - New York, NY, 10118", request.findViewById<EditText>(R.id.choose_location).text.toString())

        request.findViewById<EditText>(R.id.review_request_name).setText("ann carter")
        request.type("ann@example.com")
        assertEquals(View.GONE, request.v(R.id.review_request_country_picker).visibility)
        tap(request.v(R.id.send_request))
        waitFor("the request") { ApiServer.requests().isNotEmpty() }
        // The name is sent with only its first letter raised: "ann carter" becomes "Ann carter".
        // The location id comes from the search result.
        assertEquals(mapOf("email" to "ann@example.com", "name" to "Ann carter", "location_id" to "102"), ApiServer.requests().single())
        waitFor("the screen to close") { request.isFinishing }
        assertEquals(request.getString(R.string.request_successfully_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withOneLocationItIsChosenAndAPhoneNumberGoesBySmsWithTheType() {
        val request = openWithOneLocation()
        assertEquals(View.GONE, request.v(R.id.choose_location).visibility)

        request.findViewById<EditText>(R.id.review_request_name).setText("Ben")
        // Ten digits count as a phone number, which shows the country picker and the landing-page
        // spinner.
        request.type("2125550199")
        assertEquals(View.VISIBLE, request.v(R.id.review_request_country_picker).visibility)
        request.findViewById<Spinner>(R.id.review_request_landing_page).apply { assertEquals(View.VISIBLE, visibility) }.setSelection(1)
        tap(request.v(R.id.send_request))
        waitFor("the text message") { ApiServer.textMessages().isNotEmpty() }
        // The number is sent with the picker's default +1 prefix. Choosing position 1 in the
        // spinner sends type "true".
        assertEquals(listOf("+12125550199", "Ben", "103", "MiviRo", "true"),
            listOf("phoneNumber", "customerName", "locationId", "company", "type").map { ApiServer.textMessages().single()[it] })
        waitFor("the screen to close") { request.isFinishing }
        // A text message creates no email request.
        assertTrue(ApiServer.requests().isEmpty())
    }

    @Test
    fun sendStaysOffUntilBothRecipientAndLocationAreValid() {
        val (request, asked) = openAndAskForLocation()
        val send = request.v(R.id.send_request)
        // This tap on a send that is not clickable does nothing. The final check proves nothing
        // was sent.
        tap(send)
        request.type("ann@example.com")
        assertFalse("no location chosen", send.isClickable)
        shadowOf(request).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("location_id", "101"))
        assertTrue(send.isClickable)
        // "1234" is neither an email nor a phone number, and "ann@example" fails as an email.
        // "21255501", eight digits, is accepted as a phone number.
        request.type("1234")
        assertFalse("four digits are no number", send.isClickable)
        assertEquals(View.GONE, request.v(R.id.review_request_country_picker).visibility)
        request.type("ann@example")
        assertFalse(send.isClickable)
        tap(send)
        request.type("21255501")
        assertEquals(View.VISIBLE, request.v(R.id.review_request_country_picker).visibility)
        assertTrue(send.isClickable)
        // A cancelled search clears the chosen location even though one had been picked before.
        shadowOf(request).receiveResult(asked, Activity.RESULT_CANCELED, null)
        assertFalse("a cancelled search forgets the location", send.isClickable)
        tap(send)
        // Every tap in this test hit a send that was not clickable. With no call in flight,
        // neither stub list holds anything.
        waitFor("no call in flight") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 }
        assertTrue(ApiServer.requests().isEmpty() && ApiServer.textMessages().isEmpty())
    }

    @Test
    fun aRequestTheServerRefusesIsReportedAndTheScreenStays() {
        val request = openWithOneLocation()
        // n also counts the toasts shown before each round, so each round waits for exactly one
        // more.
        for ((n, recipient) in listOf("2125550199", "ann@example.com").withIndex()) { // a text with no name; an email once the session expired
            // On the second round the stub forgets its tokens, so the stored token is refused.
            if (n == 1) ApiServer.forgetTokens()
            request.type(recipient)
            tap(request.v(R.id.send_request))
            waitFor("the answer") { ShadowToast.shownToastCount() == n + 1 }
            assertEquals(request.getString(R.string.review_request_failed), ShadowToast.getTextOfLatestToast())
            assertFalse(request.isFinishing)
        }
    }

    @Test
    fun leavingBeforeTheLocationsArriveCancelsTheirRequest() {
        signIn()
        synchronized(ApiServer::class.java) { launch(ReviewRequestActivity::class.java).pause().stop().destroy() } // answered once it is gone
        waitFor("no call in flight") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // After the looper runs anything still queued, no location has been stored.
        assertTrue(Realm.getDefaultInstance().where(Location::class.java).findAll().isEmpty())
    }
}
