/*
 * Shows a full-screen search over the stored Location records and returns the picked location's id
 * to the caller. onCreate opens a Realm and builds the adapter from every location, sorted by
 * ascending rank. On a fresh start it keeps the root layout hidden until the first layout pass,
 * then plays a circular reveal from the top-right corner. Typing reaches the adapter's filter only
 * after that reveal ends. Picking a result, tapping the root, the close button, back, or clear on
 * an empty field all run the hide animation, which calls finish() when it ends. The Realm is
 * closed in onDestroy.
 */
package com.miviro.miviRoBussiness.activities

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.adapters.LocationSearchAdapter
import com.miviro.miviRoBussiness.models.Location

import io.codetail.animation.ViewAnimationUtils
import io.realm.Realm
import io.realm.Sort

class LocationSearchActivity : AppCompatActivity() {

    private var mAdapter: LocationSearchAdapter? = null

    @BindView(R.id.root_layout)
    lateinit var frameLayout: FrameLayout

    @BindView(R.id.close_search_button)
    lateinit var mExitSearch: ImageView

    @BindView(R.id.location_search_edit_text)
    lateinit var mSearchEditText: EditText

    @BindView(R.id.clear_search_button)
    lateinit var mClearSearch: ImageView

    @BindView(R.id.search_results_recycler_view)
    lateinit var mResultsList: RecyclerView

    private var realm: Realm? = null

    /**
     * Only afterTextChanged acts. It passes the whole current text to the adapter's filter, and
     * the other two callbacks exist only because the interface requires them.
     */
    private val mSearchWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // mAdapter is assigned in onCreate before this watcher can be attached, so the !!
            // holds.
            mAdapter!!.filter.filter(s.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move)
        setContentView(R.layout.activity_search_locations)
        ButterKnife.bind(this)

        realm = Realm.getDefaultInstance()

        // Defaults to true when the extra is missing, and is passed unchanged to the adapter.
        val isDashboard = if (intent != null) {
            intent.getBooleanExtra("isDashboard", true)

        } else true

        // The results are tied to the Realm opened above, so that Realm has to stay open until
        // onDestroy closes it.
        mAdapter = LocationSearchAdapter(
                this,
                realm!!.where(Location::class.java).sort("rank", Sort.ASCENDING).findAll(),
                true,
                isDashboard
        )

        mAdapter!!.setOnClickListener(listener)

        mResultsList.layoutManager = LinearLayoutManager(this)
        mResultsList.adapter = mAdapter

        // Applies only on a fresh start. The layout starts invisible so it does not show before
        // the reveal begins.
        if (savedInstanceState == null) {
            frameLayout.visibility = View.INVISIBLE

            val viewTreeObserver = frameLayout.viewTreeObserver
            if (viewTreeObserver.isAlive) {
                // Width and height are zero before layout, so the reveal waits for the first
                // global layout. The listener removes itself so the reveal runs only once.
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        circularRevealActivity()
                        frameLayout.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }

        // Tapping the root layout dismisses the screen without setting a result.
        frameLayout.setOnClickListener {
            circularHideActivity()
        }

    }

    @OnClick(R.id.clear_search_button)
    internal fun clearSearchClick() {
        // A tap with text only clears it, which also re-filters with an empty string. A tap on an
        // already empty field closes the screen.
        if (mSearchEditText.text.toString().isNotEmpty())
            mSearchEditText.setText("")
        else
            circularHideActivity()
    }


    @OnClick(R.id.close_search_button)
    internal fun closeSearchClick() {
        onBackPressed()
    }

    /**
     * Stores the id under "location_id" with RESULT_OK before hiding. setResult has to come before
     * finish(), and finish() is called at the end of the hide animation.
     */
    val listener: LocationSearchAdapter.OnClickListener = object : LocationSearchAdapter.OnClickListener {
        override fun onClick(location: Location) {
            val result = Intent()
            result.putExtra("location_id", location.id)
            setResult(Activity.RESULT_OK, result)
            circularHideActivity()
        }
    }

    private fun circularRevealActivity() {
        // The centre is (width, 0), the top-right corner. For a 1080x1920 layout the circle grows
        // from (1080, 0) to a radius of 1920, the larger side.
        val cx = frameLayout.width

        val finalRadius = Math.max(frameLayout.width, frameLayout.height).toFloat()

        // create the animator for this view (the start radius is zero)
        val circularReveal: Animator

        // Below Lollipop the io.codetail backport supplies the circular reveal; on Lollipop and
        // later the framework version is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            circularReveal = ViewAnimationUtils.createCircularReveal(
                    frameLayout, cx, 0, 0f, finalRadius)
        } else {
            circularReveal = android.view.ViewAnimationUtils.createCircularReveal(
                    frameLayout, cx, 0, 0f, finalRadius)
        }
        circularReveal.duration = 400

        // make the view visible and start the animation
        circularReveal.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                frameLayout.visibility = View.VISIBLE
            }

            // The watcher is attached only here, so filtering cannot start while the reveal is
            // still running.
            override fun onAnimationEnd(animation: Animator) {
                mSearchEditText.addTextChangedListener(mSearchWatcher)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        // start the animation
        circularReveal.start()
    }

    /**
     * Mirrors the reveal, using the same corner and radius but shrinking from finalRadius down to
     * zero.
     */
    private fun circularHideActivity() {
        val cx = frameLayout.width

        val finalRadius = Math.max(frameLayout.width, frameLayout.height).toFloat()

        // create the animation (the final radius is zero)
        val circularReveal: Animator

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            circularReveal = ViewAnimationUtils.createCircularReveal(
                    frameLayout, cx, 0, finalRadius, 0f)
        } else {
            circularReveal = android.view.ViewAnimationUtils.createCircularReveal(
                    frameLayout, cx, 0, finalRadius, 0f)
        }

        circularReveal.duration = 400

        // make the view invisible when the animation is done
        circularReveal.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // The activity finishes only once the circle has fully closed.
            override fun onAnimationEnd(animation: Animator) {
                frameLayout.visibility = View.INVISIBLE
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        // start the animation
        circularReveal.start()

    }


    /**
     * super is not called, so back always goes through the hide animation. closeSearchClick also
     * routes here.
     */
    override fun onBackPressed() {
        circularHideActivity()
    }

    override fun onDestroy() {
        // Closes the Realm that backs the adapter's results.
        realm!!.close()
        super.onDestroy()
    }
}
