package com.miviro.miviRoBussiness.activities

import android.os.Looper
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashScreenActivityTest : AppTest() {
    @Test
    fun withoutTokenGoesToLoginAfterTheSplashDelay() {
        val splash = launch(SplashScreenActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun withValidTokenStoresUserAndCompanyAndOpensMain() {
        val main = startSignedIn()
        val realm = Realm.getDefaultInstance()
        assertEquals("Olivia", realm.where(User::class.java).findFirst()!!.firstName)
        assertEquals(3, realm.where(UserCompanyInfo::class.java).findFirst()!!.sites.size)
        assertNotNull(main)
    }
}
