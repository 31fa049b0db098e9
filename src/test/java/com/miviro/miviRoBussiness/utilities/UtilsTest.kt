/*
 * Checks two things in Utils: a stored token stays valid under three weeks and is reset to the
 * default once it reaches that age, and a date string plus a time string are turned into epoch
 * milliseconds in the local zone.
 */
package com.miviro.miviRoBussiness.utilities

import android.content.Context
import com.miviro.miviRoBussiness.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * 21 × 24 × 3600 × 1000 = 1,814,400,000 ms.
     */
    private val threeWeeks = 21 * 24 * 3600 * 1000L

    private fun storeTokenAged(ms: Long) {
        Utils.resetToken(context, "abc")
        // The token time is stored as a string of epoch milliseconds, placed ms before now.
        Utils.resetTokenTime(context, (System.currentTimeMillis() - ms).toString())
    }

    @Test
    fun tokenIsValidUnderThreeWeeksThenForgotten() {
        assertFalse("no token time stored", Utils.isTokenValid(context))
        // One minute inside the limit is valid. Exactly three weeks is not, and that failing check
        // also resets the token and forgets its time.
        storeTokenAged(threeWeeks - 60000)
        assertTrue(Utils.isTokenValid(context))
        assertEquals("abc", Utils.getToken(context))
        storeTokenAged(threeWeeks)
        assertFalse(Utils.isTokenValid(context))
        assertEquals(context.getString(R.string.default_token_pref), Utils.getToken(context))
        assertFalse("time forgotten too", Utils.isTokenValid(context))
    }

    @Test
    fun timeInMillisReadsDateAndTimeInTheLocalZone() {
        fun millis(t: LocalDateTime) = t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(millis(LocalDateTime.of(2024, 3, 5, 14, 30, 15)), Utils.getTimeInMillis("2024-03-05", "14:30:15"))
        // A time given as the literal string "null" is read as midnight, and a date written in
        // another form, as in the next line, gives 0.
        assertEquals(millis(LocalDateTime.of(2024, 3, 5, 0, 0)), Utils.getTimeInMillis("2024-03-05", "null"))
        assertEquals(0L, Utils.getTimeInMillis("5 March", "14:30:15"))
    }
}
