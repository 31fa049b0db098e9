/*
 * Same paging shape as ReviewList but holding ReviewForVolume items, built by
 * ReviewListForVolumeDeserializer; the counters default to 0 and reviews to null.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.ReviewListForVolumeDeserializer

@JsonDeserialize(using = ReviewListForVolumeDeserializer::class)
class ReviewListForVolume {

    var reviews: List<ReviewForVolume>? = null

    var totalPages: Int = 0

    var currentPage: Int = 0
}
