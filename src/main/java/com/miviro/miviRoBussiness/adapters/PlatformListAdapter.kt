/*
 * Fills each row of a list with one Realm-held Profile: a site icon, the site name and a rating
 * summary. For every bind, the adapter opens the default Realm, takes the first UserCompanyInfo
 * and matches its sites against the profile's site name to find the icon URL. It then closes that
 * Realm. The three row views are found by ButterKnife when the ViewHolder is built.
 */
package com.miviro.miviRoBussiness.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.Profile
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.squareup.picasso.Picasso

import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter

import java.text.DecimalFormat
import java.util.Locale

/**
 * Passing false as autoUpdate means the adapter registers no change listener on data, so edits to
 * the collection do not redraw rows by themselves.
 */
class PlatformListAdapter(
    private val mContext: Context,
    data: OrderedRealmCollection<Profile>
) :
    RealmRecyclerViewAdapter<Profile, PlatformListAdapter.ViewHolder>(data, false) {
    /**
     * Groups digits in thousands, e.g. 1234567 becomes "1,234,567", with separators taken from the
     * default locale.
     */
    private var formatter = DecimalFormat("#,###,###")

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // mContext must be an Activity, or this cast throws ClassCastException.
        val layoutInflater = (mContext as Activity).layoutInflater
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.platform_list_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profile = data!![position]
        // The last site whose label matches the profile's site name supplies the icon
        val realm = Realm.getDefaultInstance()
        // Case is ignored by lowercasing both sides under Locale.US; a null label, siteName or
        // icon throws, and a missing UserCompanyInfo leaves iconURL null.
        val iconURL = realm.where(UserCompanyInfo::class.java)
            .findFirst()
            ?.let {
                it.sites.filter { sites ->
                    sites.label!!.lowercase(Locale.US) == profile.siteName!!.lowercase(
                        Locale.US
                    )
                }.map { sites -> sites.icon!! }.lastOrNull()
            }
        realm.close()
        // A null URL when no site matches makes Picasso show the placeholder instead.
        Picasso.get().load(iconURL).placeholder(R.drawable.icon_miviro).resize(48, 48).into(holder.platformIcon!!)
        holder.platformNameText!!.text = profile.siteName
        // When historicalAverage is exactly "0.00", averageRating is shown with two decimals
        // instead (4.5 gives "4.50"), and reviewCount 12345 becomes "12,345".
        holder.platformReviewInfoText!!.text = String.format(
            mContext.resources.getString(R.string.platform_info_string),
            if ("0.00" == profile.rating!!.historicalAverage) String.format(
                Locale.US,
                "%.2f",
                profile.rating!!.averageRating
            ) else profile.rating!!.historicalAverage,
            formatter.format(profile.rating!!.reviewCount)
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @BindView(R.id.platform_rating_info_text)
        var platformReviewInfoText: TextView? = null
        @BindView(R.id.platform_icon)
        var platformIcon: ImageView? = null
        @BindView(R.id.location_name_text)
        var platformNameText: TextView? = null

        /**
         * The views must be bound here, before onBindViewHolder reads the fields through !!.
         */
        init {
            ButterKnife.bind(this, view)
        }
    }
}
