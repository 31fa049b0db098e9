/*
 * Drives location search end to end. A signed-in user opens the dashboard and waits until the
 * store holds four locations. The user then opens search from the menu, checks the rank order,
 * filters by several queries and taps a row. The screen must finish with that location's id.
 */
package com.miviro.miviRoBussiness.activities

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.Location
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LocationSearchActivityTest : AppTest() {
    /**
     * Idles the main looper for 50 ms after sizing the list so the rows get laid out.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }.map {
        findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.location_name_text).text.toString()
    }

    @Test
    fun listsByRankFiltersAndReturnsTheTappedLocation() {
        val main = startSignedIn()
        main.findViewById<NavigationView>(R.id.nvView).menu.performIdentifierAction(R.id.nav_dashboard, 0)
        waitFor("the locations") { Realm.getDefaultInstance().where(Location::class.java).findAll().size == 4 }
        shadowOf(main).clickMenuItem(R.id.location_search)
        // MainActivity starts the search for a result. Its intent is launched here by hand.
        val search = launch(LocationSearchActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).get()
        val list = search.findViewById<RecyclerView>(R.id.search_results_recycler_view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("Miviro Harbor Street", "Miviro Midtown", "Miviro Brooklyn Heights", "Miviro Hoboken Waterfront"), list.names())

        val field = search.findViewById<EditText>(R.id.location_search_edit_text)
        // Each pair is a query and the name suffix of its single expected match. Case and
        // surrounding spaces are ignored, zzz matches nothing, and the empty query restores all
        // four.
        for ((query, found) in listOf("brooklyn" to "Brooklyn Heights", " fifth AVENUE " to "Midtown", "pier a" to "Hoboken Waterfront",
                "101" to "Harbor Street", "zzz" to null, "" to "Harbor Street")) {
            field.setText(query)
            waitFor("the filter on '$query'") { list.adapter!!.itemCount == if (found == null) 0 else if (query.isEmpty()) 4 else 1 }
            if (found != null) assertEquals("Miviro $found", list.names()[0])
        }
        // The empty query leaves the list in rank order, so position 1 is the second row, whose id
        // is expected to be 102.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(search.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals("102", shadowOf(search).resultIntent.getStringExtra("location_id"))
    }
}
