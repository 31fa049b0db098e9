// Stand-in for the review-push SDK's FeedbackType (not served here): the kind of feedback asked.
package com.broadwaylab.reviewpushframework

enum class FeedbackType { GENERAL }
