/*
 * Tests the splash screen and the app's start: the launcher entry, the delay before login, the
 * user, company and review-volume downloads that a stored token triggers, and how a refused or
 * unreachable server ends that download. app.onCreate is called by hand to rerun the start after
 * signIn has stored a token, and MiviRo.hasFinished is polled to detect the end of the volume
 * download. The last test installs the process lifecycle initializer so that
 * MiviRo.appIsInBackGround follows the activity stopping and starting again.
 */
package com.miviro.miviRoBussiness.activities

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SplashScreenActivityTest : AppTest() {
    @Test
    fun launcherWithoutTokenGoesToLoginAfterTheSplashDelay() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launcher.component!!.className)
        val splash = launch(SplashScreenActivity::class.java, launcher).get()
        // Nothing has started after 3000 ms, but login has started by 3600 ms, so the splash delay
        // falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun withValidTokenStoresUserAndCompanyAndOpensMain() {
        startSignedIn()
        val realm = Realm.getDefaultInstance()
        assertEquals("Olivia", realm.where(User::class.java).findFirst()!!.firstName)
        // The stored company info lists three sites.
        assertEquals(3, realm.where(UserCompanyInfo::class.java).findFirst()!!.sites.size)
    }

    @Test
    fun startWithTokenPagesThe30DayVolumeIntoRealm() {
        // Together with the stub's existing reviews, this gives the 425 that the comment below
        // counts on.
        repeat(400) { ApiServer.addReview(5, "Volume $it") }
        signIn()
        app.onCreate() // the app's start, now with a stored token
        waitFor("the volume download") { MiviRo.hasFinished }
        val stored = Realm.getDefaultInstance().where(ReviewForVolume::class.java).findAll()
        // 425 reviews at 400 a page: the second page must have been fetched too.
        assertEquals(ApiServer.reviews().associate { it.id to it.locationId }, stored.associate { it.idReview to it.locationId })
        // The stored token must not appear in any logged message.
        assertTrue("no request in the device log", ShadowLog.getLogs().none { it.msg?.contains(Utils.getToken(app)) == true })
    }

    @Test
    fun aRefusedOrUnreachableServerEndsTheVolumeDownloadAndClosesTheSplash() {
        // Each lambda makes the server fail in a different way, and the whole sequence runs once
        // for each.
        for (refuse in listOf({ ApiServer.forgetTokens() }, { ApiServer.stop() })) { // an expired session, then no network
            signIn(); refuse()
            app.onCreate() // the app's start
            waitFor("the volume download to end") { MiviRo.hasFinished } // the dashboard waits for it
            signIn(); refuse() // a refused token is forgotten
            val splash = launch(SplashScreenActivity::class.java).get()
            waitFor("the splash to close") { splash.isFinishing }
            // The splash shows the generic error toast and finishes.
            assertEquals("An error occurred.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun theAppFollowsGoingToTheBackgroundAndBack() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.miviro.miviRoBussiness.lifecycle-process")
        val screen = launch(SplashScreenActivity::class.java)
        screen.pause().stop()
        // The process lifecycle reports the stop only after a delay, so one second is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(MiviRo.appIsInBackGround)
        screen.start().resume()
        assertFalse(MiviRo.appIsInBackGround)
    }
}
