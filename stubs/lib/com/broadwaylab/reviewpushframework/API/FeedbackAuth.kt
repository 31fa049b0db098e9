// Stand-in for the review-push SDK's FeedbackAuth (not served here): the SDK account, the location
// rated and who rates it. There is no feedback server, so the keys are only kept.
package com.broadwaylab.reviewpushframework.API

class FeedbackAuth(
    val apiKey: String,
    val apiSecret: String,
    val locationId: String,
    val name: String,
    val email: String?
)
