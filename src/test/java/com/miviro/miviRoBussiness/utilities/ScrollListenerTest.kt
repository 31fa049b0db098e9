/*
 * Drives ScrollListener on a RecyclerView with a 500-pixel viewport and rows of 100 pixels, so
 * five rows show at a time. It checks that the next page is asked for only near the end and not
 * again until the item count grows. It also checks that after resetScroll the count starts over
 * from page 2.
 */
package com.miviro.miviRoBussiness.utilities

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miviro.miviRoBussiness.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ScrollListenerTest : AppTest() {
    @Test
    fun asksForTheNextPageNearTheEndOnlyAfterTheListGrew() {
        var count = 20
        val list = RecyclerView(app)
        val manager = LinearLayoutManager(app)
        list.layoutManager = manager
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(app).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
        }
        val pages = ArrayList<Int>()
        val listener = object : ScrollListener(manager) {
            override fun onLoadMore(current_page: Int) { pages += current_page }
        }
        // Each step rebinds, jumps to the row and lays the list out so the layout manager knows
        // which rows are visible. It then calls onScrolled by hand, because nothing in the test
        // scrolls the list.
        fun scrollTo(position: Int) {
            list.adapter!!.notifyDataSetChanged()
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 100, 500)
            listener.onScrolled(list, 0, 10)
        }

        scrollTo(0) // 5 of 20 rows showing, far from the end
        assertEquals(emptyList<Int>(), pages)
        scrollTo(19)
        // The count is still 20, so the listener is still waiting for the page it already asked
        // for.
        scrollTo(19) // still loading: no second request
        assertEquals(listOf(2), pages)
        // Growing the list ends the wait, so the next request is for page 3.
        count = 30
        scrollTo(29)
        assertEquals(listOf(2, 3), pages)

        listener.resetScroll() // a fresh first page after a refresh or a filter
        count = 10
        scrollTo(9)
        assertEquals(listOf(2, 3, 2), pages)
    }
}
