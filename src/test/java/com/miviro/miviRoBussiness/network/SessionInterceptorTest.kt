/*
 * Checks that when the server no longer accepts the stored session token, opening the app through
 * the splash screen starts login as a fresh task and clears both the session token and the
 * push-device token.
 */
package com.miviro.miviRoBussiness.network

import android.content.Intent
import apistub.ApiServer
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.activities.LoginActivity
import com.miviro.miviRoBussiness.activities.SplashScreenActivity
import com.miviro.miviRoBussiness.utilities.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SessionInterceptorTest : AppTest() {
    @Test
    fun tokenTheServerNoLongerKnowsForgetsBothTokensAndOpensLogin() {
        signIn()
        Utils.resetGCMToken(app, "device-1")
        // ApiServer clears every token it issued, so every later /api/user request from the app is
        // answered 401.
        ApiServer.forgetTokens()
        launch(SplashScreenActivity::class.java)
        var login: Intent? = null
        waitFor("Login") { login = shadowOf(app).nextStartedActivity; login != null }
        assertEquals(LoginActivity::class.java.name, login!!.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, login!!.flags)
        assertEquals(app.getString(R.string.default_token_pref), Utils.getToken(app))
        assertEquals("", Utils.getGCMToken(app))
    }
}
