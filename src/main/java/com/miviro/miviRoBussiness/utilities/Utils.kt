/*
 * Keeps an auth token, the time it was saved and a GCM token in the default SharedPreferences. It
 * also checks connectivity, parses date strings into epoch milliseconds and turns an epoch time
 * into a localized "time ago" string. The token entries are linked: a token stored with resetToken
 * counts as valid only once resetTokenTime has recorded a numeric time. After three whole weeks,
 * isTokenValid clears both the token and its time. Every write goes through apply(), which updates
 * the in-memory preferences at once and saves to disk in the background.
 */
package com.miviro.miviRoBussiness.utilities

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager

import androidx.preference.PreferenceManager

import com.miviro.miviRoBussiness.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {
    /**
     * Writes the default token string instead of removing the key, so getToken then returns the
     * same value as when nothing was ever saved.
     */
    fun forgetToken(context: Context) {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()
        prefsEditor.putString(context.getString(R.string.preference_key_token), context.getString(R.string.default_token_pref))
        prefsEditor.apply()
    }

    fun resetToken(context: Context, token: String) {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()
        prefsEditor.putString(context.getString(R.string.preference_key_token), token)
        prefsEditor.apply()
    }

    fun resetGCMToken(context: Context, gcmToken: String) {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()
        // The GCM token uses the literal key "gcm_token" rather than a string resource, and
        // getGCMToken and forgetGMCToken must use the same literal.
        prefsEditor.putString("gcm_token", gcmToken)
        prefsEditor.apply()
    }

    fun getGCMToken(context: Context): String{
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Returns "" when nothing was stored, so callers test for emptiness rather than null.
        var gcm_token = sharedPreferences.getString("gcm_token", "")
        return gcm_token!!
    }

    fun forgetGMCToken(context: Context) {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()
        prefsEditor.putString("gcm_token", "")
        prefsEditor.apply()
    }

    fun getToken(context: Context): String {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Falls back to the default token string when no token has been saved.
        var token = sharedPreferences.getString(context.getString(R.string.preference_key_token), context.getString(R.string.default_token_pref))
        return token!!
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network yields null and therefore false; a network that is still connecting
        // already counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    fun getTimeInMillis(date: String, hours: String): Long {
        var timemillis: Long = 0
        try {
            // The literal text "null", in any letter case, means no time was given, so only the
            // date is parsed and the result is midnight in the device's default time zone.
            if (!hours.equals("null", true)) {
                val dateTime = "$date $hours"
                // Locale.US makes the digits parse the same whatever the device locale; no time
                // zone is set, so the device default applies.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                timemillis = sdf.parse(dateTime)!!.time
            } else {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                timemillis = sdf.parse(date)!!.time
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return timemillis
    }

    /**
     * Takes an epoch time in milliseconds and picks the largest unit whose threshold the age is
     * still under, using the fixed 30-day month and 360-day year listed below.
     */
    fun getTimeElapsedFrom(timeElapsed: Long, context: Context): String {
        /* Calculations for different timings:

   * Difference Time is in miliseconds:
           * 1 minute = 60 seconds * 1000; (60000)
       * 1 hour = 3600000
       * 1 day = 86400000
       * 1 week = 604800000
       * 1 month = 2592000000
       * 1 year = 31104000000
    */
        val timeString: String

        // A time in the future makes this negative, which lands in the seconds branch with a
        // negative value and the singular string.
        val mTimeElapsed = Date().time - timeElapsed

        when {
            mTimeElapsed < 60000 -> { // that is less than minutes
                val seconds = (mTimeElapsed / 1000).toDouble()
                // Counts of 0 and 1 both take the singular resource.
                if (seconds > 1)
                    timeString = context.getString(R.string.timeStampSeconds, seconds)
                else
                    timeString = context.getString(R.string.timeStampSecond, seconds)
            }

            mTimeElapsed < 3600000 -> {
                val minutes = (mTimeElapsed / 60000).toDouble()
                if (minutes > 1)
                    timeString = context.getString(R.string.timeStampMinutes, minutes)
                else
                    timeString = context.getString(R.string.timeStampMinute, minutes)
            }

            mTimeElapsed < 86400000 -> {
                val hours = (mTimeElapsed / 3600000).toDouble()
                if (hours > 1)
                    timeString = context.getString(R.string.timeStampHours, hours)
                else
                    timeString = context.getString(R.string.timeStampHour, hours)
            }

            mTimeElapsed < 604800000 -> {
                val days = (mTimeElapsed / 86400000).toDouble()
                if (days > 1)
                    timeString = context.getString(R.string.timeStampDays, days)
                else
                    timeString = context.getString(R.string.timeStampDay, days)
            }

            mTimeElapsed < 2592000000 -> {
                val weeks = (mTimeElapsed / 604800000).toDouble()
                if (weeks > 1)
                    timeString = context.getString(R.string.timeStampWeeks, weeks)
                else
                    timeString = context.getString(R.string.timeStampWeek, weeks)
            }

            mTimeElapsed < 31104000000 -> {
                val months = (mTimeElapsed / 2592000000).toDouble()
                if (months > 1)
                    timeString = context.getString(R.string.timeStampMonths, months)
                else
                    timeString = context.getString(R.string.timeStampMonth, months)
            }
            else -> {
                val years = (mTimeElapsed / 31104000000).toDouble()
                if (years > 1)
                    timeString = context.getString(R.string.timeStampYears, years)
                else
                    timeString = context.getString(R.string.timeStampYear, years)
            }
        }

        return timeString
    }

    /**
     * Uses the same thresholds and rounding as getTimeElapsedFrom, but formats with the Short
     * string resources.
     */
    fun getTimeElapsedFromShort(timeElapsed: Long, context: Context): String {

        /* Calculations for different timings:

       * Difference Time is in miliseconds:
       * 1 minute = 60 seconds * 1000; (60000)
       * 1 hour = 3600000
       * 1 day = 86400000
       * 1 week = 604800000
       * 1 month = 2592000000
       * 1 year = 31104000000
        */
        val timeString: String

        val mTimeElapsed = Date().time - timeElapsed

        when {
            mTimeElapsed < 60000 -> { // that is less than minutes
                val seconds = (mTimeElapsed / 1000).toDouble()
                if (seconds > 1)
                    timeString = context.getString(R.string.timeStampSecondsShort, seconds)
                else
                    timeString = context.getString(R.string.timeStampSecondShort, seconds)
            }

            mTimeElapsed < 3600000 -> {
                val minutes = (mTimeElapsed / 60000).toDouble()
                if (minutes > 1)
                    timeString = context.getString(R.string.timeStampMinutesShort, minutes)
                else
                    timeString = context.getString(R.string.timeStampMinuteShort, minutes)
            }

            mTimeElapsed < 86400000 -> {
                val hours = (mTimeElapsed / 3600000).toDouble()
                if (hours > 1)
                    timeString = context.getString(R.string.timeStampHoursShort, hours)
                else
                    timeString = context.getString(R.string.timeStampHourShort, hours)
            }

            mTimeElapsed < 604800000 -> {
                val days = (mTimeElapsed / 86400000).toDouble()
                if (days > 1)
                    timeString = context.getString(R.string.timeStampDaysShort, days)
                else
                    timeString = context.getString(R.string.timeStampDayShort, days)
            }

            mTimeElapsed < 2592000000 -> {
                val weeks = (mTimeElapsed / 604800000).toDouble()
                if (weeks > 1)
                    timeString = context.getString(R.string.timeStampWeeksShort, weeks)
                else
                    timeString = context.getString(R.string.timeStampWeekShort, weeks)
            }

            mTimeElapsed < 31104000000 -> {
                val months = (mTimeElapsed / 2592000000).toDouble()
                if (months > 1)
                    timeString = context.getString(R.string.timeStampMonthsShort, months)
                else
                    timeString = context.getString(R.string.timeStampMonthShort, months)
            }
            else -> {
                val years = (mTimeElapsed / 31104000000).toDouble()
                if (years > 1)
                    timeString = context.getString(R.string.timeStampYearsShort, years)
                else
                    timeString = context.getString(R.string.timeStampYearShort, years)
            }
        }

        return timeString
    }


    private fun getTokenTime(context: Context): String {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The stored value is epoch milliseconds as text; the default string marks that no time
        // was saved.
        var token_time = sharedPreferences.getString(context.getString(R.string.preference_key_token_time), context.getString(R.string.default_token_time_pref))
        return token_time!!
    }

    fun resetTokenTime(context: Context, token_time: String) {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()
        prefsEditor.putString(context.getString(R.string.preference_key_token_time), token_time)
        prefsEditor.apply()
    }

    private fun forgetTokenTime(context: Context) {
        var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        var prefsEditor: SharedPreferences.Editor = sharedPreferences.edit()
        // Like forgetToken, this resets to the default instead of removing the key, and the
        // default is what isTokenValid checks for.
        prefsEditor.putString(context.getString(R.string.preference_key_token_time), context.getString(R.string.default_token_time_pref))
        prefsEditor.apply()
    }

    fun isTokenValid(context: Context): Boolean {
        var token_time = getTokenTime(context)
        // Without a recorded time the token is treated as invalid, even if a token is stored.
        if (!token_time.equals(context.getString(R.string.default_token_time_pref), true)) {
            // toLong throws NumberFormatException when the stored text is not a whole number.
            val longToken = token_time.toLong()
            val mTimeElapsed = (Date().time - longToken)
            // Whole weeks come from integer division. 20 days (1,728,000,000 ms) gives 2 and the
            // token stays valid; 22 days (1,900,800,000 ms) gives 3, so tokens expire once 21 days
            // have passed.
            if ((mTimeElapsed / 604800000).toDouble() >= 3) {
                // Clearing both entries means later calls return false through the default-time
                // branch without parsing again.
                forgetToken(context)
                forgetTokenTime(context)
                return false
            } else
                return true
        } else
            return false
    }


}
