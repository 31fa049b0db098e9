// Stand-in for the review-push SDK's FeedbackDialog (not served here): a framework DialogFragment
// that asks the configured title, takes a star rating and answers with the configuration's
// negative (1-3 stars) or positive (4-5 stars) follow-up. There is no feedback server to send to.
@file:Suppress("DEPRECATION")

package com.broadwaylab.reviewpushframework

import android.app.DialogFragment
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.broadwaylab.reviewpushframework.API.FeedbackConfiguration

class FeedbackDialog : DialogFragment() {

    private lateinit var config: FeedbackConfiguration

    fun setConfiguration(configuration: FeedbackConfiguration) {
        config = configuration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val wrap = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)

        val title = TextView(context)
        title.text = config.title
        title.textSize = 18f
        val rating = RatingBar(context)
        rating.numStars = 5
        rating.stepSize = 1f
        val description = TextView(context)
        description.visibility = View.GONE
        val no = Button(context)
        no.text = config.buttonNoText
        no.setTextColor(config.negativeColor)
        no.setOnClickListener { dismiss() }

        rating.setOnRatingBarChangeListener { _, stars, _ ->
            val positive = stars >= 4
            title.text = if (positive) config.titlePositiveFeedback else config.titleAfterReviewNegative
            description.text = if (positive) config.positiveDescription else config.sitesDescription
            description.setTextColor(if (positive) config.positiveColor else config.negativeColor)
            description.visibility = View.VISIBLE
            Log.i("FeedbackDialog", "${config.type} rating $stars for location ${config.auth.locationId} by ${config.auth.email}")
        }

        layout.addView(title)
        layout.addView(rating, wrap)
        layout.addView(description)
        layout.addView(no, wrap)
        return layout
    }
}
