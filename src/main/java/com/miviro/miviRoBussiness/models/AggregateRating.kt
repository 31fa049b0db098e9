/*
 * Realm-persisted record pairing one overall rating with a list of profiles, keyed by integer id.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AggregateRating : RealmObject() {
    @PrimaryKey
    var id: Int = 0
    var overallRating: Rating? = null
    var profiles: RealmList<Profile>? = null
}
