/*
 * Checks the sign-in screen against the test API server. Most tests reach it as a first-time user
 * through the splash; one launches it directly. The tests cover a successful sign-in that stores
 * the session and downloads reviews, the button's enabled state and field errors, a rejected
 * password, leaving during sign-in, and the two help links opening the in-app browser.
 */
package com.miviro.miviRoBussiness.activities

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.ReviewForVolume
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.miviro.miviRoBussiness.utilities.Utils
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LoginActivityTest : AppTest() {
    /** A first-time user: the splash hands over to Login after its delay. */
    private fun openLogin(): LoginActivity {
        val splash = launch(SplashScreenActivity::class.java).get()
        // 3600 ms is just past the splash's 3.5 s delay, after which the splash starts Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600))
        return launch(LoginActivity::class.java, nextStarted(splash, "Login")).get()
    }

    private val LoginActivity.email get() = findViewById<EditText>(R.id.email)
    private val LoginActivity.password get() = findViewById<EditText>(R.id.password)
    private val LoginActivity.button get() = findViewById<Button>(R.id.sign_in_button)

    @Test
    fun rightCredentialsStoreTheSessionAndOpenMain() {
        val login = openLogin()
        login.submit("owner@example.com", "owner-pass")
        assertEquals(MainActivity::class.java.name, nextStarted(login, "MainActivity").component!!.className)
        // A successful sign-in stores a valid token and the user and company rows in Realm. It
        // also registers exactly one device token, equal to the app's GCM token.
        assertTrue(Utils.isTokenValid(app))
        val realm = Realm.getDefaultInstance()
        assertEquals("owner@example.com", realm.where(User::class.java).findFirst()!!.email)
        assertEquals("42", realm.where(UserCompanyInfo::class.java).findFirst()!!.id)
        assertEquals(listOf(Utils.getGCMToken(app)), ApiServer.deviceTokens())
        // The review download carries on after Main opens. Once hasFinished is set, every review
        // the server holds must be stored locally.
        waitFor("the volume download") { MiviRo.hasFinished }
        assertEquals(ApiServer.reviews().size, realm.where(ReviewForVolume::class.java).findAll().size)
    }

    @Test
    fun buttonNeedsBothFieldsAndBadInputShowsErrors() {
        val login = openLogin()
        val required = login.getString(R.string.error_field_required)
        // The button is enabled only while both fields hold text. Field errors appear only when a
        // submit is attempted.
        assertFalse(login.button.isEnabled)
        login.email.setText("owner@example.com")
        assertFalse(login.button.isEnabled)
        login.password.setText("owner-pass")
        assertTrue(login.button.isEnabled)

        // Spaces alone count as empty and give the required error, not the invalid-email one.
        login.email.setText("   ")
        login.button.performClick()
        assertEquals(required, login.email.error.toString())
        login.email.setText("owner@")
        login.button.performClick()
        assertEquals(login.getString(R.string.error_invalid_email), login.email.error.toString())
        login.email.setText("owner@example.com")
        // With the password empty the button is disabled, so the keyboard action is the only way
        // to submit. It reports the password error and leaves the email field without an error.
        login.password.setText("")
        assertFalse(login.button.isEnabled)
        login.password.onEditorAction(8717) // the keyboard's "sign in" action on the password field
        assertEquals(required, login.password.error.toString())
        assertNull(login.email.error)
        // No dialog at all means none of the attempts above started a request.
        assertNull("no sign-in attempted", ShadowDialog.getLatestDialog())
    }

    @Test
    fun wrongCredentialsStayOnLogin() {
        val login = openLogin()
        login.submit("owner@example.com", "wrong-pass")
        // The dialog shown during the request closes once the answer arrives.
        waitFor("the answer") { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())
        // The stored token stays at the default preference value, so no session was saved.
        assertEquals(app.getString(R.string.default_token_pref), Utils.getToken(app))
        assertFalse(login.isFinishing)
    }

    @Test
    fun leavingWhileSigningInCancelsTheRestOfTheChain() {
        // Launched directly, without the splash.
        val screen = launch(LoginActivity::class.java)
        synchronized(ApiServer::class.java) { // the server answers once the screen is gone
            screen.get().submit("owner@example.com", "owner-pass")
            screen.pause().stop().destroy()
        }
        // Idles three times, each time waiting until OkHttp has no running call, so a request
        // chained after an answer would have had time to start before the checks run.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle(); waitFor("no call") { MiviRo.okHttpClient.dispatcher().runningCallsCount() == 0 } }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.default_token_pref), Utils.getToken(app))
    }

    @Test
    fun helpLinksOpenTheBrowserOnTheirPages() {
        val login = openLogin()
        login.findViewById<View>(R.id.NoAccount).performClick()
        val signUp = nextStarted(login, "the sign-up page")
        login.findViewById<View>(R.id.ForgotPassword).performClick()
        val reset = nextStarted(login, "the password page")
        // Both links start WebBrowserActivity with the URL extra set to a string resource. Loading
        // the second link shows that the page reaches the WebView.
        assertEquals(WebBrowserActivity::class.java.name, signUp.component!!.className)
        assertEquals(login.getString(R.string.string_no_account), signUp.getStringExtra("URL"))
        val browser = launch(WebBrowserActivity::class.java, reset).get()
        val page = shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(login.getString(R.string.string_forgot_password), page)
    }
}
