/*
 * Hosts a two-pane review screen: a ReviewListFragment sits in list_container and, when a review
 * is chosen, a ReviewDetailFragment for that id is placed in details_container. Both are children
 * held by the child FragmentManager, which onCreate stores before onViewCreated uses it. The
 * fragment implements the list's item-selection callback.
 */
package com.miviro.miviRoBussiness.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.databinding.ReviewListItemBinding
import com.miviro.miviRoBussiness.fragments.reviewListFragment.ReviewListFragment

class MultipaneReviewsFragment : Fragment(), ReviewListFragment.OnItemSelectedListener {

    private lateinit var fm: FragmentManager // a ref to our child FragmentManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multipane_reviews, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("TAG", "MultipaneReviewsFragment onViewCreated")
        // After recreation the child manager restores the list under its tag, so checking first
        // avoids stacking a second list fragment in the container.
        val fragment = fm.findFragmentByTag("review_list_frag")
        if(fragment == null)
        {
            fm.beginTransaction().add(R.id.list_container, ReviewListFragment(), "review_list_frag").commit()
        }
        else
        {
            fm.beginTransaction().replace(R.id.list_container, fragment , "review_list_frag").commit()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fm = childFragmentManager
    }

    override fun onReviewItemSelected(reviewId: String, binding: ReviewListItemBinding) {

        val reviewDetailFragment = ReviewDetailFragment()
        val args = Bundle()
        // The id travels in the arguments bundle under the key "idReview".
        args.putString("idReview", reviewId)
        reviewDetailFragment.arguments =args

        // Replacing keeps at most one detail pane, and with no back-stack entry Back does not
        // return to the previously shown review.
        childFragmentManager.beginTransaction()
            .replace(R.id.details_container, reviewDetailFragment, "review_detail_frag")
            .commit()
    }
}
