/*
 * Requests the next page when a linear list scrolls near its end. On each scroll it reads the item
 * counts. Once the total grows past the last seen total, loading ends and the page counter
 * advances. A later scroll within five items of the end then calls onLoadMore with the next page
 * and sets loading again. Subclasses supply onLoadMore.
 */
package com.miviro.miviRoBussiness.utilities

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class ScrollListener(layoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {
    private var startingPageIndex = 0
    private var previousTotal = 0
    private var loading = true
    // Infinite Scroll
    private val visibleThreshold = 5
    internal var firstVisibleItem: Int = 0
    internal var visibleItemCount: Int = 0
    internal var totalItemCount: Int = 0
    private val mLinearLayoutManager: LinearLayoutManager
    private var current_page = 0

    init {
        // Any other layout manager type fails here with a ClassCastException.
        this.mLinearLayoutManager = layoutManager as LinearLayoutManager
    }

    companion object {
        var TAG: String = ScrollListener::class.java.simpleName
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = recyclerView.childCount
        totalItemCount = mLinearLayoutManager.itemCount
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()

        // Setting current page
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
                current_page++
            }
        }

        // Example: 20 items, 10 on screen and first visible at 6 give 10 <= 11, so a load fires.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            // End has been reached
            onLoadMore(current_page + 1)

            loading = true

        }
    }

    /**
     * Leaves the loading flag unchanged.
     */
    fun resetScroll(){
        current_page = 0
        previousTotal = 0
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }


    abstract fun onLoadMore(current_page: Int)
}
