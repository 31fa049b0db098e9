/*
 * Sets up process-wide services at app start and keeps them in companion fields that other code
 * reads. These are Realm with a default configuration, Mixpanel, one OkHttpClient shared by two
 * Retrofit clients, and Crashlytics logging of each activity lifecycle step. onCreate must run
 * these in order: Mixpanel setup reads Realm, Retrofit needs the built OkHttpClient, and the
 * review download needs all of them plus lastDay. The download fetches review pages into Realm one
 * request at a time and sets hasFinished when its callback stops paging. Process-level start and
 * stop events keep appIsInBackGround current.
 */
package com.miviro.miviRoBussiness

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.miviro.miviRoBussiness.analytics.EventType
import com.miviro.miviRoBussiness.models.ReviewForVolume
import com.miviro.miviRoBussiness.models.ReviewListForVolume
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.network.SessionInterceptor
import com.miviro.miviRoBussiness.network.user.UserApi
import com.miviro.miviRoBussiness.utilities.Utils

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Calendar
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class MiviRo : MultiDexApplication(), LifecycleObserver {

    companion object {
        /**
         * The lateinit fields below are set in onCreate; reading any of them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var retrofitClient: Retrofit
        lateinit var retrofitSMSClient: Retrofit
        lateinit var okHttpClient: OkHttpClient

        lateinit var appContext: Context

        /**
         * Set from process lifecycle events, so it turns true only once no activity of the app is
         * started, not when a single activity stops.
         */
        var appIsInBackGround: Boolean = false

        lateinit var mixpanelAPI: MixpanelAPI

        var ALLOW_TO_REPLY_WITHOUT_PERMISSION = false

        /**
         * Paging state of the review download: page is the next page to request, reset to 1 by
         * downloadDataForVolume and advanced after each stored page.
         */
        var page: Int = 1
        /**
         * Cutoff in epoch milliseconds, set in onCreate to 30 days before launch; stored reviews
         * older than it are pruned, and reaching it ends paging.
         */
        var lastDay: Long = 0
        lateinit var userService: UserApi
        /**
         * Turns true once paging stops for any reason the callback handles; it is reset to false
         * at the start of each download.
         */
        var hasFinished: Boolean = false

        /**
         * Sends each message to the Crashlytics log kept with crash reports and to logcat, tagged
         * with the activity's class name relative to the package.
         */
        internal fun logActivityLifecycleEvent(activity: Activity, message: String) {
            val className = activity.localClassName
            Crashlytics.log("Activity $className: $message")
            Log.i(className, message)
        }

        /**
         * Restarts the download from page 1. Nothing is pruned or fetched when the stored token
         * equals the default_token_pref string.
         */
        fun downloadDataForVolume() {
            page = 1
            hasFinished = false
            userService = retrofitClient.create(UserApi::class.java)
            val token = Utils.getToken(appContext)
            if (token != appContext.getString(R.string.default_token_pref)) {
                validateLocalData()
                // enqueue is asynchronous, so this thread only issues the first request; later
                // pages are requested from the response callback.
                Thread(Runnable {
                    getDataForPage(token)
                }).start()
            }
        }

        /**
         * Deletes stored reviews whose timeReview is before lastDay before new pages are merged,
         * so old rows do not linger.
         */
        private fun validateLocalData() {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            realm.where(ReviewForVolume::class.java).lessThan("timeReview", lastDay).findAll().deleteAllFromRealm()
            realm.commitTransaction()
            realm.close()
        }

        /**
         * Re-checks the stored token for every page. If it has become the default since paging
         * started, the whole Realm is wiped instead of requesting, and hasFinished is left
         * unchanged.
         */
        internal fun getDataForPage(token : String) {
            if (Utils.getToken(appContext) != appContext.getString(R.string.default_token_pref)) {
                userService.getReviewsForVolume(token, 400, page)
                        .enqueue(object : Callback<ReviewListForVolume> {
                            override fun onResponse(call: Call<ReviewListForVolume>, response: Response<ReviewListForVolume>) {
                                val reviewList = response.body()
                                // A null body, for example from an error response, ends paging
                                // and sets hasFinished, as onFailure does on network errors, so the
                                // dashboard waiting on it stops waiting.
                                if (reviewList != null){
                                    val realm = Realm.getDefaultInstance()
                                    realm.beginTransaction()
                                    // copyToRealmOrUpdate overwrites rows with the same primary
                                    // key, so reviews fetched again on a later download are
                                    // updated, not duplicated.
                                    realm.copyToRealmOrUpdate(reviewList.reviews!!)
                                    realm.commitTransaction()
                                    realm.close()
                                    page += 1
                                    // Continues while pages remain and the last review on this
                                    // page is not older than lastDay. Example: totalPages 3, page
                                    // now 2, last review 10 days old, so page 2 is requested; had
                                    // it been 40 days old, paging stops here.
                                    if (page <= reviewList.totalPages && reviewList.reviews!![reviewList.reviews!!.size-1].timeReview >= lastDay) {
                                        getDataForPage(token)
                                    } else {
                                        hasFinished = true
                                    }
                                } else hasFinished = true
                            }

                            override fun onFailure(call: Call<ReviewListForVolume>, t: Throwable) {
                                hasFinished = true
                            }
                        })
            } else {
                // Clears every Realm table, including the stored User that initMixPanel reads.
                val realm = Realm.getDefaultInstance()
                realm.beginTransaction()
                realm.deleteAll()
                realm.commitTransaction()
                realm.close()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // lastDay must be set before downloadDataForVolume at the end of onCreate, which prunes
        // and pages against it.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -30)
        lastDay = calendar.timeInMillis

        Fabric.with(this,
                Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build(),
                Crashlytics())

        appContext = applicationContext

        // Realm must be initialised and configured before initMixPanel, which opens the default
        // instance.
        Realm.init(appContext)

        // On a schema change the local database is deleted rather than migrated, so cached reviews
        // and the stored User are lost until fetched again.
        val realmConfig = RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build()
        Realm.setDefaultConfiguration(realmConfig)

        initMixPanel()
        // The OkHttpClient must be built before initRetrofit, which passes it to both Retrofit
        // builders.
        initOkHttpClient()
        initRetrofit()

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                logActivityLifecycleEvent(activity, "onActivityCreated")
            }

            override fun onActivityStarted(activity: Activity) {
                logActivityLifecycleEvent(activity, "onActivityStarted")
            }

            override fun onActivityResumed(activity: Activity) {
                logActivityLifecycleEvent(activity, "onActivityResumed")
            }

            override fun onActivityPaused(activity: Activity) {
                logActivityLifecycleEvent(activity, "onActivityPaused")
            }

            override fun onActivityStopped(activity: Activity) {
                logActivityLifecycleEvent(activity, "onActivityStopped")
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
                logActivityLifecycleEvent(activity, "onActivitySaveInstanceState - outState: $outState")
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Sends queued Mixpanel events whenever any activity is destroyed.
                mixpanelAPI.flush()
                logActivityLifecycleEvent(activity, "onActivityDestroyed")
            }
        })

        // Runs only after Realm, Retrofit, appContext and lastDay are ready, since the download
        // uses all of them.
        downloadDataForVolume()
        // Registers the @OnLifecycleEvent methods below for process-wide start and stop events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        appIsInBackGround = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        appIsInBackGround = true;

    }

    private fun initMixPanel() {
        // Init MixPanel
        mixpanelAPI = MixpanelAPI.getInstance(this, Constants.MIX_PANEL_TOKEN);
        // Identifies Mixpanel by the first stored User, if any. It then tracks the app-created
        // event with "Logged In" true, plus name and email, only when such a user exists.
        val realm = Realm.getDefaultInstance()
        val user = realm.where(User::class.java).findFirst()
        try {
            val jsonObject = JSONObject()
            var loggedIn = false
            if (user != null) {
                mixpanelAPI.identify(user.id)
                jsonObject.put("name", user.firstName + " " + user.lastName)
                jsonObject.put("email", user.email)
                loggedIn = true
            }
            jsonObject.put("Logged In", loggedIn)
            mixpanelAPI.track(EventType.APPLICATION_CREATED.type, jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        realm.close()

    }

    /**
     * Initialize Retrofit instances
     */
    private fun initRetrofit() {
        // Both clients share okHttpClient and thus its timeouts, logging and SessionInterceptor;
        // they differ only in base URL, taken from string resources.
        val builderMiviRo = Retrofit.Builder()
                .baseUrl(getString(R.string.api_endpoint_miviro))
        retrofitClient = builderMiviRo.client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .build()

        val builderSMS = Retrofit.Builder()
                .baseUrl(getString(R.string.api_endpoint_sms))
        retrofitSMSClient = builderSMS.client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .build()
    }

    /**
     * Initialize OkHttpClient, with logging interceptor included
     */
    private fun initOkHttpClient() {
        val httpClient = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()

        // Connect timeout is 30 seconds; reads and writes may take up to 180 seconds. BODY-level
        // logging records full request and response bodies, so only a debuggable build logs.
        httpClient.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logging.apply { level = if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE })
                .addInterceptor(SessionInterceptor())
        okHttpClient = httpClient.build()
    }
}
