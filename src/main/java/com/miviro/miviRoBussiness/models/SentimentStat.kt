/*
 * Realm record of negative, neutral, positive and total counts for one location, keyed by
 * locationId.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class SentimentStat : RealmObject() {

    @PrimaryKey
    @Required
    var locationId: String? = null

    var negative: Int = 0

    var neutral: Int = 0

    var positive: Int = 0

    var total: Int = 0
}
