/*
 * Realm record caching one notification, keyed by integer id; every field but content is marked
 * Required, so Realm rejects null there, while content may be null.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class NotificationCache : RealmObject() {
        @PrimaryKey
        @Required
        var id: Int? = null
        @Required
        var reviewId: String? = null
        @Required
        var title: String? = null
        var content: String? = null
        @Required
        var rating: Int? = null
        @Required
        var responseUrl: String? = null
        @Required
        var shareUrl: String? = null
}
