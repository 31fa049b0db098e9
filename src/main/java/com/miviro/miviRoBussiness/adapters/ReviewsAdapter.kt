package com.miviro.miviRoBussiness.adapters

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.viewmodel.ReviewItemViewModel
import io.realm.OrderedRealmCollection
import io.realm.RealmChangeListener
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

/**
 * The Reviews binding adapter.
 */
class ReviewsAdapter (
        context: Context,
        localData: OrderedRealmCollection<Review>?,
        private val mListener: ReviewListFragment.OnItemSelectedListener
)
    : RealmRecyclerViewAdapter<Review, ReviewsAdapter.ViewHolder> (localData, false) {

    /**
     * The Context.
     */
    private val mContext: Context = context

    /**
     * The Local data.
     */
    private var localData: OrderedRealmCollection<Review>? = localData

    /**
     * The View holder.
     */
    inner class ViewHolder(val reviewListDataBinding: ReviewListItemBinding) : RecyclerView.ViewHolder(reviewListDataBinding.root) {
        /**
         * This flushes any pending binding work at construction instead of waiting for the next
         * frame.
         */
        init {
            this.reviewListDataBinding.executePendingBindings()
        }
    }

    /**
     * On create view holder view holder.
     *
     * @param viewGroup the view group
     * @param i         the view type
     * @return the view holder
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {

        val layoutInflater = LayoutInflater.from(viewGroup.context)
        // attachToParent is false because the RecyclerView attaches the row view itself.
        val reviewListItemBinding: ReviewListItemBinding = DataBindingUtil.inflate(layoutInflater, R.layout.review_list_item, viewGroup, false)

        return ViewHolder(reviewListItemBinding)
    }

    /**
     * Review holder on bind view holder.
     *
     * @param viewHolder the view holder
     * @param i          the position
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {

        this.localData?.let {
            val review: Review = it[i]
            val reviewListItemBinding: ReviewListItemBinding = viewHolder.reviewListDataBinding
            // A new view model is created on every bind, so no per-row state survives rebinding.
            reviewListItemBinding.viewModel = ReviewItemViewModel(mContext, review)
            reviewListItemBinding.viewModel!!.let {
                if (it.isReviewPublished) {
                    // Transition names carry the position prefix, so each row's shared views get
                    // names no other row uses, for example "3_rating" for row 3. The published and
                    // disabled branches set identical suffixes, so the target screen can match
                    // names whichever layout variant is showing.
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewStoreName, i.toString() + "_store_name")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewAuthorAvatar, i.toString() + "_author_avatar")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewPlatformBadge, i.toString() + "_social_badge")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewAuthorName, i.toString() + "_author_name")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewRating, i.toString() + "_rating")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewBodySnippet, i.toString() + "_body")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewLocation, i.toString() + "_location")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewTimeElapsed, i.toString() + "_time_elapsed")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewRepliedBadge, i.toString() + "_review_replied")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewImageThumb, i.toString() + "_image_thumb")
                } else {
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewStoreNameDisabled, i.toString() + "_store_name")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewAuthorAvatarDisabled, i.toString() + "_author_avatar")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewPlatformBadgeDisabled, i.toString() + "_social_badge")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewAuthorNameDisabled, i.toString() + "_author_name")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewRatingDisabled, i.toString() + "_rating")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewBodySnippetDisabled, i.toString() + "_body")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewLocationDisabled, i.toString() + "_location")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewTimeElapsedDisabled, i.toString() + "_time_elapsed")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewRepliedBadgeDisabled, i.toString() + "_review_replied")
                    ViewCompat.setTransitionName(reviewListItemBinding.reviewImageThumbDisabled, i.toString() + "_image_thumb")
                }
                viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(itemView: View?) {
                        Log.d("TAG", "item onClick")
                        // The listener is told about the click before the selection state changes.
                        // A listener that reads the selection here sees the previous state.
                        mListener.onReviewItemSelected(review.idReview!!, reviewListItemBinding)
                        // In two-pane mode the click clears every selection and then toggles this
                        // row, so at most one row stays selected.
                        if (mContext.resources.getBoolean(R.bool.twoPaneMode)) {
                            this@ReviewsAdapter.clearSelections()
                            toggleSelected(i)
                        }
                    }
                })
                // The activated state reflects the selection, and it is refreshed whenever a
                // selection change calls notifyItemChanged for this row.
                viewHolder.itemView.isActivated = isSelected(i)
                // Exactly one of the two containers is visible at a time. INVISIBLE keeps the
                // hidden one's layout space, so both variants occupy the same area.
                reviewListItemBinding.reviewItemContainer.visibility = if (review.published) View.VISIBLE else View.INVISIBLE
                reviewListItemBinding.reviewItemContainerDisabled.visibility = if (review.published) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    /**
     * Gets item count.
     *
     * @return the item count
     */
    override fun getItemCount(): Int {
        // A null data set reports zero rows.
        return if (data == null) 0 else data!!.size
    }

    /**
     * Returns the selected reviews, or all of them when every item is selected.
     */
    fun getSelectedRealmObjects(): List<Review> {
        val reviews = ArrayList<Review>()
        // When every row is selected, the result is the whole collection in its own order.
        // Otherwise positions come from a HashSet, so the order is not guaranteed to follow
        // position.
        if (localData != null && localData!!.size == selectedPositions.size) reviews.addAll(localData!!)
        else if (localData != null) for (pos in selectedPositions) {
            reviews.add(localData!![pos])
        }
        return reviews
    }

    protected var lastSelectedPos = -1

    protected var selectedPositions: HashSet<Int> = HashSet()
    private val shouldNotifyOfSingleItemMoves = true
    private var changeListener: RealmChangeListener<RealmResults<Review>>? = null
    protected var ids: List<*>? = null
    private var selectionChangeListener: SelectionChangeListener? = null

    /**
     * This block runs after the property initializers above it, so selectedPositions already
     * exists when setSelected is called. In two-pane mode the first row starts selected, unless
     * the list is empty, in which case the bounds check in setSelected returns without selecting
     * anything.
     */
    init {
        setHasStableIds(true)
        // In two-pane mode the first item starts selected
        if (mContext.resources.getBoolean(R.bool.twoPaneMode)) {
            setSelected(true, 0)
        }
    }

    val selectedItemCount: Int
        get() = selectedPositions.size

    /**
     * Universal listener for item selection state change.
     */
    interface SelectionChangeListener {

        /**
         * Called on any selected items number change
         */
        fun itemSelectionChanged()
    }

    /**
     * Set the selection status of a row. If the status changes (selected vs not selected),
     * notify the item itself. No need to call @see [notifyItemChanged].
     *
     * @param selected the new selection state. true: selected; false: not selected.
     * @param pos      the position to modify its selection state.
     */
    fun setSelected(selected: Boolean, pos: Int) {
        if (pos < 0 || pos >= itemCount) return
        // If the state is unchanged, this is a no-op, so neither the row nor the selection
        // listener is notified.
        if (selected == selectedPositions.contains(pos)) return
        if (selected) {
            selectedPositions.add(pos)
            lastSelectedPos = pos
        } else {
            selectedPositions.remove(pos)
            lastSelectedPos = -1
        }
        notifyItemChanged(pos)
        selectionChangeListener?.itemSelectionChanged()

    }


    /**
     * (un)select an item at a given position.
     *
     * @param pos position to be (un)selected.
     */
    fun toggleSelected(pos: Int) {
        if (pos < 0 || pos >= itemCount) return
        // remove returns false when the position was absent, and that is the signal to select it
        // instead.
        if (!selectedPositions.remove(pos)) {
            selectedPositions.add(pos)
            lastSelectedPos = pos
        } else lastSelectedPos = -1

        notifyItemChanged(pos)
        selectionChangeListener?.itemSelectionChanged()
    }

    /**
     * Multi-select a range of items.
     *
     * @param pos the position of the item to be selected.
     */
    fun extendSelectionTo(pos: Int) {
        if (pos < 0 || pos >= itemCount) return
        // Extending onto an already selected row deselects just that row and drops the anchor.
        if (selectedPositions.contains(pos)) {
            selectedPositions.remove(pos)
            notifyItemChanged(pos)
            lastSelectedPos = -1
            selectionChangeListener?.itemSelectionChanged()
        } else if (lastSelectedPos == -1) {
            selectedPositions.add(pos)
            notifyItemChanged(pos)
            selectionChangeListener?.itemSelectionChanged()
        } else if (lastSelectedPos < pos) {
            // The anchor at lastSelectedPos is already selected, so the range starts just after
            // it. For example, with an anchor of 2 and pos 5, rows 3, 4 and 5 are added and the
            // notify covers start 3, count 3.
            for (i in lastSelectedPos + 1..pos) {
                selectedPositions.add(i)
            }
            notifyItemRangeChanged(lastSelectedPos + 1, pos - lastSelectedPos)
            // The anchor is reset, so the next extend call selects a single row and starts a new
            // anchor-free state.
            lastSelectedPos = -1
            selectionChangeListener?.itemSelectionChanged()
        } else {
            // This is the mirror case, where the range runs from pos up to but excluding the
            // anchor. For example, with an anchor of 5 and pos 2, rows 2, 3 and 4 are added and
            // the notify covers start 2, count 3.
            for (i in pos until lastSelectedPos) {
                selectedPositions.add(i)
            }
            notifyItemRangeChanged(pos, lastSelectedPos - pos)
            lastSelectedPos = -1
            selectionChangeListener?.itemSelectionChanged()
        }
    }


    /**
     * Select all items from the adapter data set.
     */
    fun selectAll() {
        for (i in 0 until itemCount) {
            selectedPositions.add(i)
        }
        // Every row may change here, so the whole data set is rebound.
        notifyDataSetChanged()
        selectionChangeListener?.itemSelectionChanged()
    }

    /**
     * Clear all the selections, the associated listener will be called upon completion.
     */
    fun clearSelections() {
        if (selectedPositions.isEmpty()) return
        // The single selected position must be read before the set is cleared. One row gets a
        // targeted notify, while larger selections rebind everything.
        val singlePos = if (selectedPositions.size == 1) selectedPositions.iterator().next() else -1
        selectedPositions.clear()
        lastSelectedPos = -1
        if (singlePos != -1) {
            notifyItemChanged(singlePos)
        } else {
            notifyDataSetChanged()
        }
        selectionChangeListener?.itemSelectionChanged()

    }

    /**
     * Register a listener.
     *
     * @param listener the listener to be registered.
     */
    fun setSelectionChangeListener(listener: SelectionChangeListener) {
        this.selectionChangeListener = listener
    }


    /**
     * Inform the adapter that the selected items have their state changed.
     *
     */
    fun notifySelectedItemsChanged() {
        // Only currently selected rows are rebound, one notify per position.
        for (i in selectedPositions) {
            notifyItemChanged(i)
        }
    }

    /**
     * Return true if the given position is selected.
     *
     * @param pos the position to be tested.
     */
    fun isSelected(pos: Int): Boolean {
        return selectedPositions.contains(pos)
    }

    /**
     * Save the important internal states to a Bundle to be restored later if [restoreInstanceState] is called.
     *
     * @param outState the bundle to hold the internal states.
     */
    fun saveInstanceState(outState: Bundle?) {
        if (outState == null) return
        // Positions are saved, not review ids. After a restore, the selection maps to whatever
        // rows occupy those positions.
        val selPositions = ArrayList<Int>(selectedPositions)
        outState.putIntegerArrayList(SEL_POSITIONS_KEY, selPositions)
    }

    /**
     * Restore the important internal states that are saved in a Bundle.
     *
     * @param savedState the bundle to hold the internal states.
     */
    fun restoreInstanceState(savedState: Bundle?) {
        if (savedState == null) return
        val selList = savedState
                .getIntegerArrayList(SEL_POSITIONS_KEY)
        // When the key is missing, the selection is emptied silently, without notifying the rows
        // or the listener.
        if (selList == null) {
            selectedPositions = HashSet()
        } else {
            selectedPositions = HashSet(selList)
            // Only the restored positions are rebound. Rows that were selected before the restore
            // and are absent from the saved list are not notified.
            notifySelectedItemsChanged()
            selectionChangeListener?.itemSelectionChanged()
        }
    }

    companion object {

        private val SEL_POSITIONS_KEY = "rrvl-state-key-selected-positions"
        private val LOG_TAG = ReviewsAdapter::class.java.simpleName
    }

}
