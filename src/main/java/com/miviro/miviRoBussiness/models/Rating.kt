/*
 * Holds the review statistics that a Profile links to; every field is nullable, so unset values
 * stay null.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject
import java.io.Serializable

open class Rating : RealmObject(), Serializable {

     var averageRating: Double? = null

     var reviewCount: Int? = null

     var historicalAverage: String? = null

}
