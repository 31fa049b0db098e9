/*
 * Lets the user send a review request for one of their locations, to either an email address or a
 * phone number typed into a single field. Locations are read from the default Realm; if none are
 * stored, they are fetched from the user API, written to Realm, and the location chooser is set up
 * again. A text watcher decides whether the input is an email or a phone number, which sets
 * isEmail and shows the country picker and request-type spinner. The send icon is enabled only
 * when the input is valid and locationId is non-empty. Sending goes through the user API for email
 * or the SMS API for phone, and a successful reply closes the screen.
 */
package com.miviro.miviRoBussiness.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.hbb20.CountryCodePicker
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.analytics.EventType
import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.LocationList
import com.miviro.miviRoBussiness.models.TextResponse
import com.miviro.miviRoBussiness.network.user.SMSApi
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.realm.Realm
import io.realm.RealmResults

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ReviewRequestActivity : AppCompatActivity() {

    private lateinit var chooseLocation: EditText
    private lateinit var mSendButton: ImageView
    private lateinit var mExitButton: ImageView
    private var mNameText: EditText? = null
    private var mEmailText: EditText? = null
    /**
     * Starts true and is rewritten by the text watcher. It decides which API the send click uses
     * and which keys trackRequestReview records.
     */
    private var isEmail: Boolean = true
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var requestReview: AppCompatSpinner

    private var title: TextView? = null
    private var realm: Realm? = null

    lateinit var userApiManager: UserApi

    lateinit var smsApiManager: SMSApi
    private lateinit var mCountryCodePicker: CountryCodePicker

    private var locationResults: RealmResults<Location>? = null
    // The locations request, cancelled at destroy.
    private var locationsCall: Call<LocationList>? = null

    /**
     * An empty string means no location is chosen yet. It is filled automatically when exactly one
     * location exists, or from the search screen's result, and reset to "" when the search is
     * cancelled.
     */
    private var locationId: String? = ""


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_request)

        userApiManager = MiviRo.retrofitClient.create(UserApi::class.java)
        smsApiManager = MiviRo.retrofitSMSClient.create(SMSApi::class.java)
        mProgressDialog = ProgressDialog(this)

        realm = Realm.getDefaultInstance()

        // Realm query results stay live, so rows committed later by the locations callback appear
        // here without querying again.
        locationResults = realm!!.where(Location::class.java).findAll()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.grey_500)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""

        //Request list of location by average rating
        if (locationResults?.size == 0) {
            // The dialog stays up until GetLocationByRatingResultsListener dismisses it on either
            // response or failure.
            showProgress(true, "Getting locations")
            doGetLocationsByRatingRequest(Utils.getToken(this))
        }

        // With zero stored locations this does nothing. The network callback calls it again once
        // data has arrived.
        setupLocationSpinner()

        title = findViewById(R.id.request_title)

        requestReview = findViewById(R.id.review_request_landing_page)
        requestReview.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The heading mirrors the text of the chosen request type.
                title?.text = requestReview.selectedItem.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        mExitButton = toolbar.findViewById(R.id.exit_compose)
        mSendButton = toolbar.findViewById(R.id.send_request)

        mExitButton.setOnClickListener { finish() }

        mSendButton.setOnClickListener {
            // The click branches on the mode last set by the text watcher. The email path passes
            // the field text, while the SMS path passes the picker's full number with a leading
            // plus.
            if (mSendButton.isEnabled && isEmail) {
                doRequestReviewRequest(
                    Utils.getToken(this@ReviewRequestActivity),
                    mEmailText!!.text.toString(),
                    mNameText!!.text.toString().capitalize(),
                    locationId
                )
                showProgress(true, "Sending request")
            } else if (mSendButton.isEnabled && !isEmail) {
                doSMSRequestReviewRequest(
                    mCountryCodePicker.fullNumberWithPlus,
                    mNameText!!.text.toString().capitalize(), locationId
                )
                showProgress(true, "Sending request")
            }
        }
        // Starts disabled. Only the text watcher or a location search result can turn it on.
        changeSendButtonState(false)

        //set views
        mEmailText = findViewById(R.id.review_request_email)
        mNameText = findViewById(R.id.review_request_name)
        mCountryCodePicker = findViewById(R.id.review_request_country_picker)

        // The email field doubles as the picker's carrier-number field, so fullNumberWithPlus
        // combines the chosen country code with the digits typed there.
        mCountryCodePicker.registerCarrierNumberEditText(mEmailText)
        mEmailText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(email: Editable) {
                if (TextUtils.isEmpty(email)) {
                    mEmailText!!.inputType = InputType.TYPE_CLASS_TEXT
                    changeSendButtonState(false)
                } else if (isValidEmail(email)) {
                    isEmail = true
                    mEmailText!!.inputType = InputType.TYPE_CLASS_TEXT
                    // Valid input alone is not enough. Without a location, sending is enabled
                    // later by onActivityResult instead.
                    if (!locationId!!.isEmpty())
                        changeSendButtonState(true)
                } else if (isValidNumber(email)) {
                    isEmail = false
                    mCountryCodePicker.visibility = View.VISIBLE
                    mEmailText!!.inputType = InputType.TYPE_CLASS_NUMBER

                    requestReview.visibility = View.VISIBLE

                    if (!locationId!!.isEmpty())
                        changeSendButtonState(true)
                } else {
                    requestReview.visibility = View.GONE
                    mCountryCodePicker.visibility = View.GONE

                    changeSendButtonState(false)
                }
            }
        })
    }

    private fun setupLocationSpinner() {
        // Exactly one location is chosen silently and its chooser hidden. More than one makes the
        // field open LocationSearchActivity. Zero leaves everything unchanged.
        if (locationResults!!.size == 1) {
            findViewById<View>(R.id.choose_location).visibility = View.GONE

            locationId = locationResults!![0]!!.id
        } else if (locationResults!!.size > 1) {
            chooseLocation = findViewById(R.id.choose_location)
            // Removing the key listener stops typing in the field, so a location can only be
            // picked through the search screen.
            chooseLocation.keyListener = null
            chooseLocation.setOnClickListener {
                val intent = Intent(baseContext, LocationSearchActivity::class.java)
                intent.putExtra("isDashboard", false)
                startActivityForResult(intent, LOCATION_SEARCH_RESULT)
            }
        }

    }

    /**
     * Swaps the icon and toggles clickability together, so the look always matches whether taps
     * register.
     */
    private fun changeSendButtonState(enabled: Boolean) {
        if (enabled) {
            mSendButton.setImageResource(R.drawable.ic_send_request_enabled)
            mSendButton.isClickable = true
        } else {
            mSendButton.setImageResource(R.drawable.ic_send_request_disabled)
            mSendButton.isClickable = false
        }
    }

    /**
     * Check if the target is a valid Number string
     */
    private fun isValidNumber(target: CharSequence?): Boolean {
        // The length check rejects short inputs the phone pattern would accept; for example "1234"
        // fails while "12345" can pass.
        return target != null && android.util.Patterns.PHONE.matcher(target).matches() && target.length > 4
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK the returned id is stored and displayed, and sending is enabled only if the
        // field already holds a valid email or number. On RESULT_CANCELED the selection is cleared
        // and sending is disabled.
        if (requestCode == LOCATION_SEARCH_RESULT && resultCode == android.app.Activity.RESULT_OK) {
            if (data != null) {
                locationId = data.getStringExtra("location_id")
                // The id is looked up among the cached Realm locations. If no row matches, the
                // chooser text is left unchanged.
                val location = locationResults?.where()?.equalTo("id", locationId)?.findFirst()
                location?.let {
                    chooseLocation.setText(it.displayName + " - " + it.city + ", " + it.state + ", " + it.zip)

                }

                if (!isValidEmail(mEmailText!!.text) && !isValidNumber(mEmailText!!.text)) {
                    return
                }

                changeSendButtonState(true)
            }
        } else if (requestCode == LOCATION_SEARCH_RESULT && resultCode == android.app.Activity.RESULT_CANCELED) {
            locationId = ""
            changeSendButtonState(false)
        }
    }

    private fun doRequestReviewRequest(
        token: String, email: String, name: String,
        locationId: String?
    ) {
        // The request is queued asynchronously, and tracking below runs immediately, whether or
        // not the request later succeeds.
        userApiManager.requestReview(token, email, name, locationId!!).enqueue(
            ReviewRequestResultListener()
        )

        trackRequestReview(email, name, locationId)
    }

    /**
     * Tracks the sent review request in analytics.
     */
    private fun trackRequestReview(type: String, name: String, locationId: String) {
        // The type argument holds either the email address or the phone number. The current
        // isEmail value picks which pair of keys describes it.
        val props = JSONObject()
        try {
            props.put("name", name)
            props.put("locationId", locationId)
            if (isEmail) {
                props.put("isEmail", isEmail)
                props.put("Email", type)
            } else {
                props.put("isSMS", true)
                props.put("phoneValue", type)
            }
        } catch (e: JSONException) {

            e.printStackTrace()
        }

        MiviRo.mixpanelAPI.track(EventType.REQUEST_REVIEW.type, props)
    }

    private fun doSMSRequestReviewRequest(phone: String, name: String, locationId: String?) {
        if (!TextUtils.isEmpty(locationId)) {
            // The SMS API takes the location id as an integer, so parseInt throws
            // NumberFormatException for a non-numeric id.
            val locationIdNumber = Integer.parseInt(locationId!!)
            val companyName = getString(R.string.company_name_sms_param)
            // The feedback flag comes from the spinner text containing "Feedback" and is sent as
            // the string "true" or "false".
            val isFeedBack = (requestReview.selectedItem as String).contains("Feedback")
            smsApiManager.requestReview(
                phone, name, locationIdNumber, companyName, isFeedBack.toString()
            ).enqueue(ReviewTextRequestResultListener())
            trackRequestReview(phone, name, locationId)
        }
    }

    /**
     * A null message keeps the dialog's previous text, so callers only pass null when hiding it.
     */
    private fun showProgress(show: Boolean, message: String?) {
        if (message != null) {
            mProgressDialog.setMessage(message)
        }

        if (show) {
            mProgressDialog.show()
        } else {
            mProgressDialog.dismiss()
        }
    }

    private fun doGetLocationsByRatingRequest(token: String) {
        // The call is saved before enqueueing so onDestroy can cancel it while it is still
        // pending.
        userApiManager.locationsByRating(token, "").also { locationsCall = it }.enqueue(
            GetLocationByRatingResultsListener()
        )
    }

    private inner class ReviewTextRequestResultListener : Callback<TextResponse> {
        /**
         * Only a successful response is reported as sent and closes the screen; an error status
         * or a transport failure shows the failure toast.
         */
        override fun onResponse(call: Call<TextResponse>, response: Response<TextResponse>) {
            // A non-success status is wrapped in HttpException and routed to onFailure, so error
            // statuses and transport failures share one toast path.
            if (!response.isSuccessful) return onFailure(call, HttpException(response))
            showProgress(false, null)
            Toast.makeText(
                baseContext,
                R.string.request_successfully_sent,
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }

        override fun onFailure(call: Call<TextResponse>, t: Throwable) {
            showProgress(false, null)
            Toast.makeText(baseContext, R.string.review_request_failed, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private inner class ReviewRequestResultListener :
        Callback<com.miviro.miviRoBussiness.models.Response> {
        override fun onResponse(
            call: Call<com.miviro.miviRoBussiness.models.Response>,
            response: Response<com.miviro.miviRoBussiness.models.Response>
        ) {
            // Same flow as the SMS listener. Only a successful status closes the screen, and
            // anything else reaches onFailure.
            if (!response.isSuccessful) return onFailure(call, HttpException(response))
            showProgress(false, null)
            Toast.makeText(
                baseContext,
                R.string.request_successfully_sent,
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }

        override fun onFailure(call: Call<com.miviro.miviRoBussiness.models.Response>, t: Throwable) {
            showProgress(false, null)
            Toast.makeText(baseContext, R.string.review_request_failed, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private inner class GetLocationByRatingResultsListener : Callback<LocationList> {
        override fun onResponse(call: Call<LocationList>, response: Response<LocationList>) {
            // Locations and the aggregate rating are written in one transaction, and
            // copyToRealmOrUpdate overwrites rows with matching primary keys instead of
            // duplicating them.
            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.locations != null) {
                    realm!!.beginTransaction()
                    realm!!.copyToRealmOrUpdate(response.body()!!.locations!!)
                    realm!!.copyToRealmOrUpdate(response.body()!!.aggregateRating!!)
                    realm!!.commitTransaction()
                }
            }
            // Runs even when the body was empty or unsuccessful. With nothing stored, the chooser
            // simply stays in its default state.
            setupLocationSpinner()
            showProgress(false, null)
        }

        override fun onFailure(call: Call<LocationList>, t: Throwable) {
            // Failure only hides the dialog. The chooser is not set up again, so the screen keeps
            // whatever locations Realm already held.
            showProgress(false, null)
        }
    }

    /**
     * The Realm instance opened in onCreate is closed here, after the locations request is
     * cancelled; live results such as locationResults must not be read after this point.
     */
    override fun onDestroy() {
        locationsCall?.cancel()
        mProgressDialog.dismiss()
        realm!!.close()
        super.onDestroy()
    }

    companion object {

        /**
         * Request code used both for startActivityForResult and for matching the result in
         * onActivityResult.
         */
        private const val LOCATION_SEARCH_RESULT = 1448

        /**
         * Check if the target is a valid email string
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            // Kept in the companion object so it can be called without an activity instance. It
            // returns false for null and for any text the platform email pattern rejects.
            return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }


}
