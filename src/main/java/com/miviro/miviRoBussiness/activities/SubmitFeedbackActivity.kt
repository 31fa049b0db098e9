/*
 * Collects a name, email, star rating and optional review, resolves the device's position to a
 * server-side location, then sends the feedback with that location's id. onCreate prefills name
 * and email from the first stored Realm User and starts location updates, asking for permission
 * first when neither location permission is held. submitReview validates the form, shows a
 * progress dialog and arms the firstTime flag. The next location update then sends one getLocation
 * request, and that request's success handler sends the feedback. A successful send stops updates
 * and closes the screen; a failed send shows a toast and leaves updates running.
 */
package com.miviro.miviRoBussiness.activities

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.MiviRo
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.network.company.CompanyApi

import io.realm.Realm

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * @deprecated This class was changed to use the SDK for review Feedback
 * */
@Deprecated("This class was changed to use the SDK for review Feedback")
class SubmitFeedbackActivity : Activity(), LocationListener {

    /**
     * Created in onCreate and shared by submitReview and every request callback through
     * showProgress.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Seeded from the last known fix and replaced by each update; lookups read coordinates from it
     * only inside onLocationChanged.
     */
    private var current: Location? = null

    /**
     * True means the next location update sends a location lookup.
     */
    private var firstTime = true
    /**
     * True from submitReview until a successful lookup; while set, a non-successful lookup re-arms
     * firstTime.
     */
    private var callAutomaticallySubmission = false

    private var email: EditText? = null
    private var name: EditText? = null
    private var review: EditText? = null
    private var ratingBar: RatingBar? = null
    private var layout: LinearLayout? = null
    private var submit: Button? = null

    private var realm: Realm? = null

    /**
     * Created in onStart, which runs after onCreate. No lookup can use it earlier, because
     * firstTime stays false until submitReview.
     */
    private lateinit var companyApiManager: CompanyApi


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_submit_feedback)

        realm = Realm.getDefaultInstance()

        // Starting disarmed means updates that arrive before the user submits send no lookups.
        firstTime = false
        callAutomaticallySubmission = false

        mProgressDialog = ProgressDialog(this)
        email = findViewById(R.id.email_submit)
        name = findViewById(R.id.name_submit)
        review = findViewById(R.id.reviewText)
        ratingBar = findViewById(R.id.ratingBarFeedback)
        // Only the review hint changes with the rating: up to 2 is poor, above 2 up to 3 is
        // average, and above 3 up to 5 is best, so 2.5 gets the average hint.
        ratingBar!!.setOnRatingBarChangeListener { _, rating, _ ->
            when {
                rating <= 2 -> review!!.hint = getString(R.string.rate_message_poor)
                rating > 2 && rating <= 3 -> review!!.hint = getString(R.string.rate_message_average)
                rating > 3 && rating <= 5 -> review!!.hint = getString(R.string.rate_message_best)
            }
        }
        layout = findViewById(R.id.texts)
        submit = findViewById(R.id.submit_feedback_button)

        // Only the first stored User is read; with none, both fields stay empty for the user to
        // fill.
        val user = realm!!.where(User::class.java).findFirst()
        if (user != null) {
            email!!.setText(user.email)
            name!!.setText("${user.firstName} ${user.lastName}")
        }

        startLocationSearch()
    }

    override fun onStart() {
        super.onStart()

        companyApiManager = MiviRo.retrofitClient.create(CompanyApi::class.java)
    }

    override fun onLocationChanged(location: Location) {
        current = location

        val latitude = current!!.latitude.toString()
        val longitude = current!!.longitude.toString()

        // firstTime limits lookups to one per arming; it is armed by submitReview or by a
        // failed lookup during automatic submission.
        if (firstTime) {
            doGetLocationRequest(longitude, latitude)
            firstTime = false
        }
    }

    override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {

    }

    override fun onProviderEnabled(s: String) {

    }

    /**
     * Losing the provider opens the application settings screen; updates are not re-registered
     * here.
     */
    override fun onProviderDisabled(s: String) {
        val i = Intent(Settings.ACTION_APPLICATION_SETTINGS)
        startActivity(i)
    }

    private fun startLocationSearch(){
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Permissions are requested only when neither fine nor coarse is granted; holding either
        // one goes straight to updates, from GPS with fine, else from the network provider.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_CODE
            )
        } else {
            // GPS requires the fine permission; coarse alone would make it throw.
            val provider = if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
            // The last known fix is only stored and does not trigger a lookup by itself.
            current = locationManager.getLastKnownLocation(provider)
            // Updates every 2000 ms with no minimum distance, so any fix counts.
            locationManager.requestLocationUpdates(provider, 2000, 0.0f, this)
        }
    }

    private fun stopLocationSearch(){
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.removeUpdates(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // Any single grant is enough. With coarse granted and fine denied, the restarted
            // search uses the network provider. An empty result array leaves the flag false, and
            // no new request is made.
            var permissionGranted = false
            if (grantResults.isNotEmpty()) {
                for (result in grantResults) permissionGranted = permissionGranted or (result == PackageManager.PERMISSION_GRANTED)

            }
            if (permissionGranted) {
                startLocationSearch()
            }
        }
    }

    /**
     * Clears any earlier error and then matches against Patterns.EMAIL_ADDRESS. On a mismatch it
     * sets the error, moves focus to the field and returns false.
     */
    private fun isValidEmail(): Boolean {
        var isValidEmail = false
        // Reset errors.
        email!!.error = null
        val emailAddress = email!!.text.toString()
        val emailAddressPattern = Patterns.EMAIL_ADDRESS
        if (emailAddressPattern.matcher(emailAddress).matches())
            isValidEmail = true
        else {
            email!!.error = getString(R.string.error_invalid_email)
            email!!.requestFocus()
        }
        return isValidEmail
    }

    /**
     * Name is checked before email, so only the first empty field gets the required error and
     * focus.
     */
    private fun isAnyFieldRequiredEmpty(): Boolean {
        var required = false
        var field: EditText? = null

        if (name!!.text.isEmpty()) {
            required = true
            field = name
        } else if (email!!.text.isEmpty()) {
            required = true
            field = email
        }

        if (required) {
            field!!.error = getString(R.string.error_field_required)
            field.requestFocus()
        }

        return required
    }

    fun submitReview(view: View) {
        // Because of short-circuiting, email format is checked only when both fields are
        // non-empty.
        if (!isAnyFieldRequiredEmpty() && isValidEmail()) {
            // Nothing is sent yet: the lookup waits for the next location update, which arrives
            // about every 2000 ms.
            showProgress(true, getString(R.string.obtaining_location))
            firstTime = true
            callAutomaticallySubmission = true
        }
    }

    private fun showProgress(show: Boolean, message: String?){
        // A null message keeps the previous text; hide keeps the dialog so it can be shown again.
        if (message != null) mProgressDialog!!.setMessage(message)
        if (show) mProgressDialog!!.show()else mProgressDialog!!.hide()
    }

    /**
     * Takes longitude before latitude and passes them to the API in the opposite order.
     */
    private fun doGetLocationRequest(longitude: String, latitude: String) {
        companyApiManager.getLocation(latitude, longitude).enqueue(GetLocationResultListener())
    }

    /**
     * The tracking event is recorded before the request and so is logged even when the send fails.
     */
    private fun doSendFeedbackRequest(email: String, locationId: String?, review: String, reviewer: String, rating: Int)
    {
        val props = JSONObject()
        try {
            props.put("email", email)
            props.put("Location Id", locationId)
            props.put("Review", review)
            props.put("Reviewer", reviewer)
            props.put("Rating", rating)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        MiviRo.mixpanelAPI.track("Sending Feedback", props)

        // locationId must be non-null here, as the !! requires. The rating goes as its decimal
        // string, so 4 becomes "4".
        companyApiManager.sendFeedback(email, locationId!!, review, reviewer, "$rating").enqueue(SendFeedbackRequestListener())
    }

    override fun onDestroy() {
        // Updates are removed before the Realm is closed and the activity is torn down.
        stopLocationSearch()
        realm!!.close()
        super.onDestroy()
    }


    private inner class GetLocationResultListener : Callback<com.miviro.miviRoBussiness.models.Location>{

        /**
         * A transport failure does not re-arm firstTime, so the user has to submit again to retry
         * the lookup.
         */
        override fun onFailure(call: Call<com.miviro.miviRoBussiness.models.Location>, t: Throwable) {
            showProgress(false, null)
            if (t.message != null) Log.d("TAG", t.message!!)
            Toast.makeText(this@SubmitFeedbackActivity, "An error occurred.", Toast.LENGTH_SHORT).show()
        }

        override fun onResponse(
            call: Call<com.miviro.miviRoBussiness.models.Location>,
            response: Response<com.miviro.miviRoBussiness.models.Location>
        ) {
            // The dialog is hidden on every response, including a non-successful one that gets
            // retried.
            showProgress(false, null)

            if (response.isSuccessful && response.body() != null) {

                val location = response.body()

                var review = review!!.text.toString()
                if (review.isEmpty())
                    review = ""

                // Cleared before sending, so a later non-successful lookup no longer re-arms
                // firstTime.
                callAutomaticallySubmission = false
                doSendFeedbackRequest(
                    email!!.text.toString(),
                    location?.id,
                    review,
                    name!!.text.toString(),
                    ratingBar!!.progress
                )
            }
            else if (callAutomaticallySubmission)
                // Re-arming makes the next update retry the lookup with fresh coordinates, without
                // showing the dialog again.
                firstTime = true
        }
    }

    private inner class SendFeedbackRequestListener : Callback<com.miviro.miviRoBussiness.models.Response>{

        /**
         * Hides the dialog and shows a toast; the activity stays open so the user can submit
         * again.
         */
        override fun onFailure(call: Call<com.miviro.miviRoBussiness.models.Response>, t: Throwable) {
            showProgress(false, null)
            if (t.message != null) Log.d("TAG", t.message!!)
            Toast.makeText(this@SubmitFeedbackActivity, "An error occurred.", Toast.LENGTH_SHORT).show()
        }

        override fun onResponse(
            call: Call<com.miviro.miviRoBussiness.models.Response>,
            response: Response<com.miviro.miviRoBussiness.models.Response>
        ) {
            // A null body, as from an error status, shows an error; location updates continue so
            // that submitting again can retry.
            if (response.body() != null) {
                showProgress(false, null)
                // Updates stop here after a successful send; other exits stop them at destroy.
                stopLocationSearch()

                Toast.makeText(this@SubmitFeedbackActivity, "Feedback sent!", Toast.LENGTH_SHORT)
                    .show()
                finish()
            } else {
                onFailure(call, HttpException(response))
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to recognise this activity's own permission
         * request.
         */
        private var REQUEST_CODE = 5874
    }
}
