// Stand-in for the review-push SDK's FeedbackConfiguration (not served here): the texts and colours
// that FeedbackDialog shows before and after the rating.
package com.broadwaylab.reviewpushframework.API

import android.graphics.Color

import com.broadwaylab.reviewpushframework.FeedbackType

class FeedbackConfiguration(@JvmField val auth: FeedbackAuth) {
    @JvmField var title = ""
    @JvmField var titleAfterReviewNegative = ""
    @JvmField var titlePositiveFeedback = ""
    @JvmField var sitesDescription = ""
    @JvmField var positiveDescription = ""
    @JvmField var buttonNoText = ""
    @JvmField var negativeColor = Color.GRAY
    @JvmField var positiveColor = Color.BLACK
    @JvmField var type = FeedbackType.GENERAL

    fun setTitle(text: String) { title = text }
    fun setTitleAfterReviewNegative(text: String) { titleAfterReviewNegative = text }
    fun setTitlePositiveFeedback(text: String) { titlePositiveFeedback = text }
    fun setSitesDescription(text: String) { sitesDescription = text }
    fun setPositiveDescription(text: String) { positiveDescription = text }
    fun setButtonNoText(text: String) { buttonNoText = text }
    fun setNegativeColor(color: Int) { negativeColor = color }
    fun setPositiveColor(color: Int) { positiveColor = color }
    fun setType(type: FeedbackType) { this.type = type }
}
