/*
 * Lists Realm Location rows in a RecyclerView and narrows them with a text query. The query runs
 * in the Filter's publishResults, which swaps the adapter's data for the Realm query result;
 * performFiltering only reports whether the previous query had matches. Rows show the display name
 * plus either a rating summary (dashboard mode) or city, state and zip. A tap on a row is passed
 * to the listener set through setOnClickListener.
 */
package com.miviro.miviRoBussiness.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.Location

import io.realm.Case
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

import java.text.DecimalFormat

/**
 * mContext must be an Activity, since onCreateViewHolder casts it to one to get its layout
 * inflater.
 */
class LocationSearchAdapter(private val mContext: Context, private val localData: OrderedRealmCollection<Location>, autoUpdate: Boolean, private val isDashboard: Boolean) : RealmRecyclerViewAdapter<Location, LocationSearchAdapter.ViewHolder>(localData, autoUpdate), Filterable {
    private var mOnClickListener: OnClickListener? = null
    private var mResults: OrderedRealmCollection<Location>? = null
    /**
     * Groups digits in thousands, so a review count of 1234567 is shown as "1,234,567".
     */
    internal var formatter = DecimalFormat("#,###,###")

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Set only in publishResults, so it describes the previous query, not the one being
             * filtered.
             */
            private var mHasResults: Boolean = false
            override fun performFiltering(charStr: CharSequence): FilterResults {
                val filterResults = FilterResults()
                // Android's Filter calls this off the main thread and then passes the result to
                // publishResults on the main thread; the count here does not affect what is shown.
                filterResults.count = if (mHasResults) 1 else 0
                return filterResults
            }

            override fun publishResults(charStr: CharSequence?, filterResults: FilterResults) {
                // A null query leaves the current data as it is.
                if (charStr != null) {
                    // Match the trimmed query against the name and address fields or the exact id
                    mResults = localData.where().contains("displayName", charStr.toString().trim { it <= ' ' }, Case.INSENSITIVE).or().contains("name", charStr.toString().trim { it <= ' ' }, Case.INSENSITIVE).or().contains("address1", charStr.toString().trim { it <= ' ' }, Case.INSENSITIVE).or().contains("address2", charStr.toString().trim { it <= ' ' }, Case.INSENSITIVE).or().equalTo("id", charStr.toString().trim { it <= ' ' }, Case.INSENSITIVE).findAll()
                    // The trim drops leading and trailing characters up to and including the space
                    // character before the value is matched.
                    mHasResults = mResults!!.size > 0
                    // Later queries run against localData, not against the previous result, so
                    // each search starts again from the full collection.
                    updateData(mResults)
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun setOnClickListener(listener: OnClickListener) {
        mOnClickListener = listener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = (mContext as Activity).layoutInflater
        val rootView = layoutInflater.inflate(R.layout.location_search_list_item, viewGroup, false)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val location = data!![i]
        viewHolder.nameText.text = location.displayName
        if (isDashboard) {
            // In dashboard mode overallRating must be non-null or the !! throws. For an average of
            // 4.5 and 2500 reviews, the platform_info_string template receives 4.5 and "2,500".
            viewHolder.platformReviewInfoText.text = String.format(mContext.resources.getString(R.string.platform_info_string), location.overallRating!!.historicalAverage, formatter.format(location.overallRating!!.reviewCount))
        } else {
            viewHolder.platformReviewInfoText.text = location.city + ", " + location.state + ", " + location.zip
        }
        // The listener is read when the row is clicked, so setting it after binding still takes
        // effect; with none set, the click does nothing.
        viewHolder.self.setOnClickListener {
            if (mOnClickListener != null) {
                mOnClickListener!!.onClick(location)
            }
        }
    }

    class ViewHolder(internal val self: View) : RecyclerView.ViewHolder(self) {
        @BindView(R.id.location_name_text)
        lateinit var nameText: TextView
        @BindView(R.id.location_rating_info_text)
        lateinit var platformReviewInfoText: TextView

        init {
            // Fills the BindView fields from the row view; nameText and platformReviewInfoText
            // must not be used before this runs.
            ButterKnife.bind(this, self)
        }
    }

    interface OnClickListener {
        fun onClick(location: Location)
    }
}
