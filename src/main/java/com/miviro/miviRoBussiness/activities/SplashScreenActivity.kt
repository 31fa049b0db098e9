/*
 * Decides at launch whether the user must sign in. A stored token that matches the default
 * preference string, or that fails Utils.isTokenValid, sends the user to LoginActivity after a
 * delay. Otherwise two Retrofit requests go out with the same token, one for user info and one for
 * company info, and their callbacks may arrive in either order. Each successful body is copied
 * into this activity's Realm in its own transaction, and the user result also drives Mixpanel
 * identification and a sign-in event. Only the company-info callback opens MainActivity, so
 * navigation does not wait for user info.
 */
package com.miviro.miviRoBussiness.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.analytics.EventType
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SplashScreenActivity : Activity() {

    /**
     * Created at the start of onCreate, before either request helper runs, since both of them call
     * through it.
     */
    lateinit var userApiManager: UserApi

    private var realm: Realm? = null
    var shouldLogin = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)

        setContentView(R.layout.activity_splash)
        realm = Realm.getDefaultInstance()

        val token = Utils.getToken(this)
        // The comparison ignores case, so a stored token equal to the default string in any letter
        // case also forces login.
        shouldLogin = token.equals(getString(R.string.default_token_pref), true) || !Utils.isTokenValid(this)
        // With a usable token, the splash is left only by the company-info callback; if that
        // request fails, a toast shows and the activity closes.
        if (!shouldLogin){
            doGetUserRequest()
            doGetUserCompanyInfo()
            return
        }

        // The 3500 ms delay keeps the splash visible before Login opens, and finish drops the
        // splash from the back stack.
        Handler().postDelayed(
            {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
            , 3500)
    }


    private fun doGetUserCompanyInfo(){
        // Reads the token from Utils again instead of reusing the one checked in onCreate.
        userApiManager.getCompanyInfo(Utils.getToken(this)).enqueue(CompanyInfoRequestListener())
    }

    private fun doGetUserRequest(){
        userApiManager.getUserInfo(Utils.getToken(this)).enqueue(UserInfoRequestListener())
    }

    private inner class UserInfoRequestListener : Callback<User>{

        override fun onFailure(call: Call<User>, t: Throwable) {
            // Only a toast is shown; the splash stays open, and leaving it is up to the
            // company-info callback.
            Toast.makeText(this@SplashScreenActivity, "An error occurred.", Toast.LENGTH_SHORT).show()
        }

        override fun onResponse(call: Call<User>, response: Response<User>) {
            // A null body is ignored silently here. copyToRealm returns the stored copy, which is
            // what gets tracked.
            if (response.body() != null) {
                realm!!.beginTransaction()
                val user = realm!!.copyToRealm(response.body()!!)
                realm!!.commitTransaction()

                trackUserSuccess(user)
            }
        }

        /**
         * Builds the event properties from id, full name and email, identifies the user by id
         * before tracking the sign-in event, and only logs a JSONException.
         */
        private fun trackUserSuccess(user: User){
            val props = JSONObject()
            try {
                props.put("id", user.id)
                // First and last name are joined with a single space.
                props.put("name", "${user.firstName} ${user.lastName}")
                props.put("email", user.email)

                MiviRo.mixpanelAPI.identify(user.id)
                MiviRo.mixpanelAPI.track(EventType.SIGN_IN.type, props)
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
        }
    }

    private inner class CompanyInfoRequestListener : Callback<UserCompanyInfo>{

        override fun onFailure(call: Call<UserCompanyInfo>, t: Throwable) {
            Toast.makeText(this@SplashScreenActivity, "An error occurred.", Toast.LENGTH_SHORT).show()
            finish()
        }

        override fun onResponse(call: Call<UserCompanyInfo>, response: Response<UserCompanyInfo>) {
            // Navigation to MainActivity happens only here; an error status closes the splash as
            // a failure does (a rejected token has already opened Login).
            if (response.isSuccessful && response.body() != null) {

                realm!!.beginTransaction()
                realm!!.copyToRealm(response.body()!!)
                realm!!.commitTransaction()

                val intent = Intent(this@SplashScreenActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                // Wrapping the response in an HttpException routes error statuses through the same
                // toast-and-finish path.
                onFailure(call, HttpException(response))
            }
        }
    }
}
