package com.miviro.miviRoBussiness

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import apistub.ApiServer
import com.miviro.miviRoBussiness.activities.LoginActivity
import com.miviro.miviRoBussiness.activities.MainActivity
import com.miviro.miviRoBussiness.activities.SplashScreenActivity
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.utilities.Utils
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the app's tests: the API stand-in on loopback, a fresh store, and helpers to drive the main looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * The application Robolectric creates from the manifest, cast to the app class.
     */
    val app: MiviRo get() = MiviRo.appContext as MiviRo

    @Before
    fun startServer() {
        ApiServer.start()
        // Reset before every test, after starting, so each test begins from the same server state.
        ApiServer.reset()
        // Registered here so Picasso has its context before any image load in the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.miviro.miviRoBussiness.com.squareup.picasso")
    }

    /** Runs the main looper until [condition] holds: network answers arrive from OkHttp threads. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        // Timed on the wall clock, 15 s by default; idle() below does not advance the looper's
        // clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets OkHttp threads post their results between passes.
            Thread.sleep(5)
        }
    }

    /** Stores a fresh session of [email] as LoginActivity does. */
    fun signIn(email: String = "owner@example.com") {
        Utils.resetToken(app, ApiServer.tokenFor(email))
        // The token time is now, so the session counts as fresh.
        Utils.resetTokenTime(app, System.currentTimeMillis().toString())
    }

    /** The intent of the next activity that [from] starts, once it has started one. */
    fun nextStarted(from: Activity, what: String = "an activity"): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call gives the next one.
        waitFor(what) { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Fills Login's form and taps sign in, as the user does. */
    fun LoginActivity.submit(email: String, password: String) {
        findViewById<EditText>(R.id.email).setText(email)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<Button>(R.id.sign_in_button).performClick()
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the activity is fully shown.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** Signs in and goes from the launcher through the splash to MainActivity, as a returning user does. */
    fun startSignedIn(email: String = "owner@example.com"): MainActivity {
        signIn(email)
        val splash = launch(SplashScreenActivity::class.java).get()
        val intent = nextStarted(splash, "MainActivity")
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The splash opens MainActivity on the company answer; the user answer, which the list reads once, may come later.
        waitFor("the user") { !Realm.getDefaultInstance().where(User::class.java).findAll().isEmpty() }
        // Launched with the splash's own intent, so MainActivity gets the same extras.
        return launch(MainActivity::class.java, intent).get()
    }
}
