/*
 * Holds one page of reviews plus its paging counters, built by ReviewListDeserializer; reviews
 * stays null until assigned.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.ReviewListDeserializer

@JsonDeserialize(using = ReviewListDeserializer::class)
class ReviewList {

    var reviews: List<Review>? = null

    var totalPages: Int = 0

    var currentPage: Int = 0
}
