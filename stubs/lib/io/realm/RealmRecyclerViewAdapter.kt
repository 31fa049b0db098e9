// Stand-in for Realm's RealmRecyclerViewAdapter (from the Realm Android adapters, which need the
// Realm library: not served here): a RecyclerView adapter over an OrderedRealmCollection that,
// with autoUpdate, redraws while attached whenever its RealmResults change.
package io.realm

import androidx.recyclerview.widget.RecyclerView

abstract class RealmRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder>(
    data: OrderedRealmCollection<T>?,
    private val autoUpdate: Boolean
) : RecyclerView.Adapter<VH>() {

    var data: OrderedRealmCollection<T>? = data
        private set

    private val listener = RealmChangeListener<RealmResults<T>> { notifyDataSetChanged() }

    override fun getItemCount(): Int = data?.size ?: 0

    // ReviewsAdapter turns stable ids on and gives none of its own: one id per position.
    override fun getItemId(index: Int): Long = index.toLong()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        listen(true)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        listen(false)
    }

    fun updateData(newData: OrderedRealmCollection<T>?) {
        val attached = hasObservers()
        if (attached) listen(false)
        data = newData
        if (attached) listen(true)
        notifyDataSetChanged()
    }

    private fun listen(on: Boolean) {
        // Only RealmResults are watched here, whereas the Realm adapter also follows a RealmList.
        @Suppress("UNCHECKED_CAST")
        val results = data as? RealmResults<T> ?: return
        if (!autoUpdate) return
        if (on) results.addChangeListener(listener) else results.removeChangeListener(listener)
    }
}
