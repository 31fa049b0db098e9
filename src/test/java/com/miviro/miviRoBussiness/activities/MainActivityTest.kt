/*
 * Drives the main screen through its navigation drawer under Robolectric, checking which fragment
 * fills the content frame, the support mail chooser, the feedback dialog, sign-out and the
 * notifications switch. Three private extensions on MainActivity carry the shared steps: tap fires
 * a drawer item and then idles the main looper, content reads whatever fragment sits in the
 * content frame, and notificationsSwitch reads the switch attached to the notifications item as
 * its action view. The tests read the stubbed ApiServer and the default Realm, and waitFor is used
 * wherever an answer arrives off the main thread.
 */
package com.miviro.miviRoBussiness.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import apistub.ApiServer
import com.broadwaylab.reviewpushframework.FeedbackDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.fragments.DashboardFragment
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.services.FirebaseReceiver
import com.miviro.miviRoBussiness.utilities.Utils
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {
    /**
     * performIdentifierAction runs the item's handler as a real tap would. Without the idle, the
     * fragment swap or the started activity would still be queued, and the next assertion would
     * see the old state.
     */
    private fun MainActivity.tap(item: Int) {
        findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * findFragmentById returns null while nothing has been added to the frame, so the `is` checks
     * below then fail instead of throwing.
     */
    private fun MainActivity.content() = supportFragmentManager.findFragmentById(R.id.flContent)

    /**
     * The cast throws ClassCastException if the item's action view is anything other than a
     * SwitchCompat.
     */
    private fun MainActivity.notificationsSwitch() =
        findViewById<NavigationView>(R.id.nvView).menu.findItem(R.id.nav_notifications).actionView as SwitchCompat

    @Test
    fun drawerShowsTheUserAndItsItemsSwapContentMailSupportAndAskFeedback() {
        // A signed-in start lands on the review list, and the drawer header shows the signed-in
        // user's full name.
        val main = startSignedIn()
        assertTrue(main.content() is ReviewListFragment)
        val header = main.findViewById<NavigationView>(R.id.nvView).getHeaderView(0)
        assertEquals("Olivia Owner", header.findViewById<TextView>(R.id.nav_header_text).text.toString())
        assertEquals("Version: 1.0", main.findViewById<TextView>(R.id.versionNumberText).text.toString())

        main.tap(R.id.nav_dashboard)
        assertTrue(main.content() is DashboardFragment)
        main.tap(R.id.nav_reviews)
        assertTrue(main.content() is ReviewListFragment)

        main.tap(R.id.nav_support)
        // Support starts a chooser wrapping the mail intent. The inner intent travels in
        // EXTRA_INTENT, so its type and recipient are checked there rather than on the chooser.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertArrayEquals(arrayOf("support@miviro.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))

        main.tap(R.id.nav_feedback)
        // The dialog is looked up on the framework fragmentManager, not supportFragmentManager.
        // Its first child is expected to be the title text.
        val dialog = (main.fragmentManager.findFragmentByTag("FeedbackDialog") as FeedbackDialog).view as ViewGroup
        val title = dialog.getChildAt(0) as TextView
        assertEquals("Could you please rate your experience with us at MiviRo?", title.text.toString())
    }

    @Test
    fun signOutUnregistersTheStoredDeviceForgetsTheTokenWipesTheStoreAndOpensLogin() {
        // Signs in through the real login form so the server holds this device's token, which
        // sign-out must then remove.
        val login = launch(LoginActivity::class.java).get()
        login.submit("owner@example.com", "owner-pass")
        val main = launch(MainActivity::class.java, nextStarted(login, "MainActivity")).get()
        val device = Utils.getGCMToken(app)
        assertEquals(listOf(device), ApiServer.deviceTokens())

        main.tap(R.id.nav_sign_out)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // After sign-out the stored token reads back as the default preference value, meaning no
        // token is kept.
        assertEquals(app.getString(R.string.default_token_pref), Utils.getToken(app))
        assertTrue(Realm.getDefaultInstance().where(User::class.java).findAll().isEmpty())
        // Unregistering the device is asynchronous, so it is polled rather than asserted at once.
        waitFor("the device unregistered") { ApiServer.deviceTokens().isEmpty() }
    }

    @Test
    fun notificationsSwitchIsStoredReadBackAndHonouredByPushes() {
        val main = startSignedIn()
        val realm = Realm.getDefaultInstance()
        // Polls until the initial fetch has stored reviews before the switch is used.
        waitFor("the first page of reviews") { realm.where(Review::class.java).findAll().isNotEmpty() }
        // The switch starts checked. One tap unchecks it, writes false under push_notification_key
        // in the default shared preferences, and a freshly launched MainActivity reads that value
        // back.
        assertTrue(main.notificationsSwitch().isChecked)
        main.tap(R.id.nav_notifications)
        assertFalse(main.notificationsSwitch().isChecked)
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.push_notification_key), true))
        assertFalse(launch(MainActivity::class.java).get().notificationsSwitch().isChecked)

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val receiver = Robolectric.buildService(FirebaseReceiver::class.java).create().get()
        // With pushes off, a push still leads to the new review being fetched into Realm, but no
        // notification is posted.
        val muted = ApiServer.addReview(5, "Muted")
        receiver.onMessageReceived(RemoteMessage(mapOf("message" to "new review")))
        waitFor("the muted review fetched") { realm.where(Review::class.java).equalTo("idReview", muted.id).findFirst() != null }
        assertTrue(notifications.allNotifications.isEmpty())

        main.tap(R.id.nav_notifications)
        Thread.sleep(1000) // review times are in whole seconds: the next one must be newer
        ApiServer.addReview(4, "Heard")
        receiver.onMessageReceived(RemoteMessage(mapOf("message" to "new review")))
        // Fetching after the push is asynchronous, so the notification is polled for.
        waitFor("a notification") { notifications.allNotifications.isNotEmpty() }
    }
}
