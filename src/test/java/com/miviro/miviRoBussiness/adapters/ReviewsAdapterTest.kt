/*
 * Exercises ReviewsAdapter's multi-selection over six reviews, r0 to r5, sorted by time so that
 * position n holds rn. toggleSelected flips one position, and extendSelectionTo selects from the
 * last toggled position to the target in either direction; without one, it flips just the target.
 * Out-of-range positions change nothing, and the selection survives a save into a Bundle, a clear
 * and a restore. The second test uses a two-pane qualifier and a null data set.
 */
package com.miviro.miviRoBussiness.adapters

import android.os.Bundle
import com.miviro.miviRoBussiness.AppTest
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.models.Review
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class ReviewsAdapterTest : AppTest() {
    private val listener = object : ReviewListFragment.OnItemSelectedListener {
        override fun onReviewItemSelected(reviewId: String, binding: ReviewListItemBinding) {}
    }

    @Test
    fun selectionTogglesExtendsOverRangesAndSurvivesSaveAndRestore() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // timeReview equals the index, so sorting by it places rn at position n.
        realm.copyToRealmOrUpdate((0..5).map { Review().apply { idReview = "r$it"; timeReview = it.toLong() } })
        realm.commitTransaction()
        val reviews = realm.where(Review::class.java).sort("timeReview").findAll()
        val adapter = ReviewsAdapter(app, reviews, listener)
        fun selected() = (0..5).filter { adapter.isSelected(it) }

        // Position 6 is past the end and -1 is before the start, so neither call selects anything.
        adapter.setSelected(true, 6)
        adapter.toggleSelected(-1)
        assertEquals(emptyList<Int>(), selected())
        adapter.toggleSelected(1)
        adapter.extendSelectionTo(3) // from the anchor 1 down to 3
        assertEquals(listOf(1, 2, 3), selected())
        adapter.toggleSelected(5)
        adapter.extendSelectionTo(4) // from the anchor 5 up to 4
        adapter.extendSelectionTo(0) // no anchor left: only 0
        assertEquals((0..5).toList(), selected())
        assertEquals(reviews.toList(), adapter.getSelectedRealmObjects())
        adapter.extendSelectionTo(2) // a selected row is dropped
        adapter.toggleSelected(4)
        // r2 was dropped by the extend and r4 by the toggle.
        assertEquals(listOf("r0", "r1", "r3", "r5"), adapter.getSelectedRealmObjects().mapNotNull { it.idReview }.sorted())

        val saved = Bundle()
        adapter.saveInstanceState(saved)
        adapter.clearSelections()
        assertEquals(emptyList<Int>(), selected())
        adapter.restoreInstanceState(saved)
        // The restore brings back exactly the positions that were selected when saved, not the
        // cleared state.
        assertEquals(listOf(0, 1, 3, 5), selected())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun inTwoPanesAnAdapterWithoutDataSelectsNothing() {
        val adapter = ReviewsAdapter(app, null, listener)
        adapter.toggleSelected(0)
        adapter.extendSelectionTo(0)
        adapter.selectAll()
        // With null data, toggling, extending and selecting all leave the count at 0.
        assertEquals(0, adapter.selectedItemCount)
    }
}
