package com.miviro.miviRoBussiness.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.fragments.ReviewDetailFragment

/**
 * Shows one review ("review_id") outside MainActivity, as opened from a review notification
 * ("from_notification"). Leaving it then opens MainActivity, since the task holds no list screen.
 */
class DetailReviewActivity : AppCompatActivity() {

    /**
     * Read once in onCreate. Back and Up both decide from it whether MainActivity has to be
     * started.
     */
    private var fromNotification = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_review)
        fromNotification = intent.getBooleanExtra("from_notification", false)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // On phones the fragment makes its own toolbar the action bar; in two-pane mode it does
        // not, so this one carries the Up arrow.
        if (resources.getBoolean(R.bool.twoPaneMode)) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } else {
            toolbar.visibility = View.GONE
        }
        // On recreation the fragment manager restores the fragment; replacing it again would drop
        // its restored state.
        if (savedInstanceState == null) {
            val args = Bundle()
            // The fragment reads the id under "idReview", not "review_id"; a missing extra passes
            // null on.
            args.putString("idReview", intent.getStringExtra("review_id"))
            args.putBoolean("from_notification", fromNotification)
            val fragment = ReviewDetailFragment()
            fragment.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up does exactly what Back does, so both reopen MainActivity after a notification.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        if (fromNotification) {
            // Started before finishing so the task is left with the main screen instead of ending.
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
