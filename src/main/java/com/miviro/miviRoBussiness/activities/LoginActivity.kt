/*
 * Runs a sign-in screen that validates an email and password form, then drives a chain of
 * asynchronous server calls in which each callback starts the next step. A successful session
 * request stores the auth token and its time. The user request then stores the user in Realm, a
 * Firebase instance ID is fetched and registered, and the company info is stored before
 * MainActivity opens and this screen finishes. Each step records its call in pendingCall, and one
 * progress dialog is reused, with its message changed per step. The Realm instance opened in
 * onCreate is shared by all callbacks and is closed in onDestroy after the pending call is
 * cancelled.
 */
package com.miviro.miviRoBussiness.activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.analytics.EventType
import com.miviro.miviRoBussiness.models.AuthToken
import com.miviro.miviRoBussiness.models.FirebaseResponse
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * A login screen that offers login via email/password.
 */
class LoginActivity : AppCompatActivity() {

    private val TAG = LoginActivity::class.java.simpleName
    // UI references.
    private lateinit var mEmailEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mInputManager: InputMethodManager
    private lateinit var mLoginButton: Button
    /**
     * Custom IME action id: the password field's action key is labelled with it, and the editor
     * listener starts a login only when it reports this id.
     */
    private val ACTION_SIGNIN = 8717
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var realm: Realm
    private var page = 1
    /**
     * When true, onStart leaves userApiManager alone, so it must be assigned from outside before
     * any login; otherwise onStart builds it from the shared Retrofit client.
     */
    protected var isTesting = false
    lateinit var userApiManager: UserApi
    // The login chain's request in flight, cancelled at destroy.
    private var pendingCall: Call<*>? = null

    /**
     * Last network step: any HTTP response, whatever its status, leads on to the company info
     * request, and only a transport failure stops the chain with a toast.
     */
    private inner class FirebaseRegisterRequestListener : Callback<FirebaseResponse> {
        override fun onResponse(call: Call<FirebaseResponse>, response: Response<FirebaseResponse>) {
            showProgress(false, null)
            doGetUserCompanyInfo()
        }

        override fun onFailure(call: Call<FirebaseResponse>, t: Throwable) {
            showProgress(false, null)
            Toast.makeText(this@LoginActivity, "An error occurred.", Toast.LENGTH_SHORT).show()
        }
    }

    private inner class UserCompanyInfoRequestListener : Callback<UserCompanyInfo> {
        /**
         * Only a successful response with a body opens MainActivity. Any other response shows an
         * error and keeps this screen.
         */
        override fun onResponse(call: Call<UserCompanyInfo>, response: Response<UserCompanyInfo>) {
            if (response.isSuccessful && response.body() != null) {
                // The company info is written and committed in its own transaction on the shared
                // Realm before MainActivity is started.
                realm.beginTransaction()
                realm.copyToRealm(response.body()!!)
                realm.commitTransaction()
                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                startActivity(intent)
                // finish takes the login screen off the back stack, and its onDestroy then cancels
                // the pending call and closes the Realm.
                finish()
            } else
                onFailure(call, HttpException(response))
        }

        /**
         * No dismissal is needed here, because the dialog is already dismissed on every path that
         * reaches doGetUserCompanyInfo.
         */
        override fun onFailure(call: Call<UserCompanyInfo>, t: Throwable) {
            Toast.makeText(this@LoginActivity, "An error occurred.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * First callback of the chain. A 2xx response with a body stores the token, when present, and
     * the current time, then requests the user info. A non-2xx status or a transport failure shows
     * the login error.
     */
    private inner class LoginRequestListener : Callback<AuthToken> {
        override fun onResponse(call: Call<AuthToken>, response: Response<AuthToken>) {
            showProgress(false, null)
            if (response.isSuccessful) {
                if (response.body() != null) {
                    val tokenValue = response.body()!!.authToken
                    if (tokenValue != null) {
                        Utils.resetToken(this@LoginActivity, tokenValue)
                    }
                    // Epoch milliseconds, stored as a decimal string through resetTokenTime.
                    val tokenTime = Date().time
                    Utils.resetTokenTime(this@LoginActivity, tokenTime.toString())
                    MiviRo.downloadDataForVolume()
                    showProgress(true, "Getting user info...")
                    // The request uses Utils.getToken, not tokenValue; when tokenValue is null,
                    // resetToken is skipped and the request carries whatever getToken returns.
                    doGetUserRequest(Utils.getToken(this@LoginActivity))
                }
            } else {
                Toast.makeText(this@LoginActivity, R.string.login_error, Toast.LENGTH_SHORT).show()
            }
        }

        override fun onFailure(call: Call<AuthToken>, t: Throwable) {
            showProgress(false, null)
            // Logs the throwable's cause, which prints as "null" when there is none.
            Log.e(TAG, t.cause.toString())
            Toast.makeText(this@LoginActivity, R.string.login_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Second step. The user is copied into Realm and tracked only when a body came back, but
     * notification registration follows every response, whatever its status or body.
     */
    private inner class UserInfoRequestListener : Callback<User> {
        override fun onResponse(call: Call<User>, response: Response<User>) {
            if (response.body() != null) {
                realm.beginTransaction()
                // copyToRealm returns the managed copy, and that copy is what trackUserSuccess
                // reads.
                val user = realm.copyToRealm(response.body()!!)
                realm.commitTransaction()
                trackUserSuccess(user)
            }
            showProgress(true, "Registering notifications...")
            this@LoginActivity.register()
        }

        override fun onFailure(call: Call<User>, t: Throwable) {
            showProgress(false, null)
            Toast.makeText(this@LoginActivity, "An error occurred.", Toast.LENGTH_SHORT).show()

        }

        /**
         * Identifies the analytics user by id and sends a sign-in event with id, full name and
         * email. A JSONException is only printed, so the login chain goes on.
         */
        private fun trackUserSuccess(user: User) {
            val properties = JSONObject()
            try {
                properties.put("id", user.id)
                properties.put("name", user.firstName + " " + user.lastName)
                properties.put("email", user.email)
                MiviRo.mixpanelAPI.identify(user.id)
                MiviRo.mixpanelAPI.track(EventType.SIGN_IN.type, properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Opened once here and closed in onDestroy; every callback writes through this one
        // instance.
        realm = Realm.getDefaultInstance()
        mProgressDialog = ProgressDialog(this)
        mInputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Set up the login form.
        mEmailEditText = findViewById(R.id.email)
        mPasswordEditText = findViewById(R.id.password)
        mLoginButton = findViewById(R.id.sign_in_button)
        mPasswordEditText.setImeActionLabel(getString(R.string.action_sign_in_short), ACTION_SIGNIN)
        // Only the colour is set here; checkEmptyFields then keeps the colour and the enabled
        // state together as either field changes.
        mLoginButton.setTextColor(resources.getColor(R.color.disabledLoginButton))
        mEmailEditText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkEmptyFields()
            }

        })

        mPasswordEditText.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkEmptyFields()
            }

        })
        // Only the custom sign-in action starts a login; other actions return false so the default
        // handling runs.
        mPasswordEditText.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == ACTION_SIGNIN) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        mLoginButton.setOnClickListener { attemptLogin() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the API service is rebuilt each time the screen returns to the
        // foreground unless isTesting is set.
        if (isTesting.not()) {
            userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */


    private fun attemptLogin() {
        // Reset errors.
        mEmailEditText.error = null
        mPasswordEditText.error = null


        // Store values at the time of the login attempt.
        val email = mEmailEditText.text.toString().trim { it <= ' ' }
        val password = mPasswordEditText.text.toString()

        // The checks stop at the first problem: with both fields empty only the email error shows,
        // and the password is checked only once the email matches the pattern.
        var cancel = false
        var focusView: View? = null

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailEditText.error = getString(R.string.error_field_required)
            focusView = mEmailEditText
            cancel = true
        } else if (!isValidEmail(email)) {
            mEmailEditText.error = getString(R.string.error_invalid_email)
            focusView = mEmailEditText
            cancel = true
        }
        else if (TextUtils.isEmpty(password)) {
            mPasswordEditText.error = getString(R.string.error_field_required)
            focusView = mPasswordEditText
            cancel = true
        }

        // focusView is set on every branch that sets cancel, so the non-null assertion below
        // holds.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true, "Authenticating...")
            // Hides the soft keyboard through the password field's window token before the request
            // is sent.
            mInputManager.hideSoftInputFromWindow(mPasswordEditText.windowToken, 0)
            doLoginRequest(email, password)
        }
    }
    /**
     * A null message keeps the dialog's previous text, which is what every dismiss call passes.
     */
    private fun showProgress(show: Boolean, message: String?) {
        if (message != null) mProgressDialog.setMessage(message)
        if (show) mProgressDialog.show()
        else mProgressDialog.dismiss()
    }

    /**
     * Enables the button only when both fields hold at least one character. Whitespace counts
     * here, so real validation is left to attemptLogin.
     */
    private fun checkEmptyFields(){
        if(mEmailEditText.text.toString().isNotEmpty() && mPasswordEditText.text.toString().isNotEmpty()){
            mLoginButton.isEnabled = true
            mLoginButton.setTextColor(Color.WHITE)
        }else{
            mLoginButton.isEnabled = false
            mLoginButton.setTextColor(ContextCompat.getColor(this, R.color.disabledLoginButton))
        }
    }

    /**
     * The request in flight is cancelled and the dialog dismissed before the Realm is closed, so no
     * callback that arrives after this uses a closed instance.
     */
    override fun onDestroy() {
        pendingCall?.cancel()
        mProgressDialog.dismiss()
        realm.close()
        super.onDestroy()
    }

    /**
     * Uses Android's built-in email pattern, and matches() requires the whole trimmed string to
     * fit it, not just a part.
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Public and takes the clicked View, so the branch depends only on that view's id.
     */
    fun goWeb(view: View) {
        val i = Intent(this, WebBrowserActivity::class.java)
        // Any view other than NoAccount opens the forgot-password URL. The register event is
        // tracked for the no-account link alone.
        if (view.id == R.id.NoAccount) {
            trackUserRegister()
            i.putExtra("URL", getString(R.string.string_no_account))
        } else
            i.putExtra("URL", getString(R.string.string_forgot_password))
        startActivity(i)
    }

    /**
     * If put throws, the exception is printed and the register event is not sent.
     */
    private fun trackUserRegister() {
        val properties = JSONObject()
        try {
            properties.put("Click on don't have an account", true)
            MiviRo.mixpanelAPI.track(EventType.REGISTER.type, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Each request helper stores its call in pendingCall before enqueueing, replacing the previous
     * one, so onDestroy cancels only the latest step.
     */
    private fun doLoginRequest(email: String, password: String){
        val call = userApiManager.createSession(email, password)
        pendingCall = call
        call.enqueue(LoginRequestListener())
    }

    private fun doGetUserRequest(token: String){
        val call = userApiManager.getUserInfo(token)
        pendingCall = call
        call.enqueue(UserInfoRequestListener())
    }

    private fun doGetUserCompanyInfo(){
        val call = userApiManager.getCompanyInfo(Utils.getToken(this))
        pendingCall = call
        call.enqueue(UserCompanyInfoRequestListener())
    }

    /**
     * Sends the stored auth token together with the Firebase device token; its listener then moves
     * on to the company info.
     */
    private fun doFirebaseRegisterRequest(token: String, deviceToken: String){
        val call = userApiManager.register(token, deviceToken)
        pendingCall = call
        call.enqueue(FirebaseRegisterRequestListener())
    }


    /**
     * If the instance ID task fails or yields no token, the chain goes on to the company info
     * without notifications, as it does when the registration request is refused.
     */
    private fun register() {
        // The instance ID task completes asynchronously, so the dialog keeps showing "Registering
        // notifications..." until one of the paths below dismisses it.
        val instance = FirebaseInstanceId.getInstance()
        instance.instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    // A screen destroyed meanwhile has cancelled its chain there.
                    if (pendingCall?.isCanceled == true) return@OnCompleteListener
                    if (!task.isSuccessful || task.result?.token == null) {
                        Log.w(TAG, "getInstanceId failed", task.exception)
                        showProgress(false, null)
                        doGetUserCompanyInfo()
                        return@OnCompleteListener
                    }

                    // Get new Instance ID token
                    val token = task.result?.token

                    if (token != null)
                    {
                        // The device token is saved locally before the server registration is
                        // sent.
                        Utils.resetGCMToken(baseContext, token)
                        doFirebaseRegisterRequest(Utils.getToken(baseContext), token)
                    }

                    // Log the token
                    val msg = "Token firebase:$token"
                    Log.d(TAG, msg)
                })
    }

}
