package com.miviro.miviRoBussiness.activities

import android.os.Looper
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.models.ReviewForVolume
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashScreenActivityTest : AppTest() {
    @Test
    fun launcherWithoutTokenGoesToLoginAfterTheSplashDelay() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launcher.component!!.className)
        val splash = launch(SplashScreenActivity::class.java, launcher).get()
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
        assertEquals(3, realm.where(UserCompanyInfo::class.java).findFirst()!!.sites.size)
    }

    @Test
    fun startWithTokenPagesThe30DayVolumeIntoRealm() {
        repeat(400) { ApiServer.addReview(5, "Volume $it") }
        signIn()
        app.onCreate() // the app's start, now with a stored token
        waitFor("the volume download") { MiviRo.hasFinished }
        val stored = Realm.getDefaultInstance().where(ReviewForVolume::class.java).findAll()
        // 425 reviews at 400 a page: the second page must have been fetched too.
        assertEquals(ApiServer.reviews().associate { it.id to it.locationId }, stored.associate { it.idReview to it.locationId })
    }
}
