package com.miviro.miviRoBussiness.models

import io.realm.RealmObject

import java.util.Date

/**
 * Tracks the refresh time and paging position for a review list.
 */
open class ReviewListState() : RealmObject() {

    // Starts two days in the past
    var lastUpdated: Date? = Date(System.currentTimeMillis() - 172800000)


    var currentPage: Int = 0


    var totalPages: Int = 0
}
