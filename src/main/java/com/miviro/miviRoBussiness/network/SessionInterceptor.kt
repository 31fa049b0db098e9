/*
 * OkHttp interceptor that passes every request through unchanged and inspects the answer. On a 401
 * or 403 it clears the saved session token and GMC token and opens the login screen. The response
 * is still returned, so the caller's own callback runs as well.
 */
package com.miviro.miviRoBussiness.network

import android.content.Intent

import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.activities.LoginActivity
import com.miviro.miviRoBussiness.utilities.Utils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class SessionInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        if (originalResponse.code() == 401 || originalResponse.code() == 403) {
            Utils.forgetToken(MiviRo.appContext)
            Utils.forgetGMCToken(MiviRo.appContext)

            val intent = Intent(MiviRo.appContext, LoginActivity::class.java)
            // NEW_TASK is required to start an activity from the application context. CLEAR_TOP
            // closes any screens stacked above an existing login screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            MiviRo.appContext.startActivity(intent)
        }

        return originalResponse
    }
}
