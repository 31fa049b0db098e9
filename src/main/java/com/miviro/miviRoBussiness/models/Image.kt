/*
 * Realm-stored, serializable pair of thumbnail and large image strings.
 */
package com.miviro.miviRoBussiness.models

import android.os.Parcel
import io.realm.RealmObject
import java.io.Serializable

open class Image() : RealmObject(), Serializable {
    var thumb: String? = null
    var large: String? = null

    constructor(thumb: String, large: String) : this() {

        this.thumb = thumb
        this.large = large

    }

    /**
     * Reads thumb before large, so whatever writes the Parcel must put the two strings in that
     * order.
     */
    protected constructor(`in`: Parcel) : this() {
        thumb = `in`.readString()
        large = `in`.readString()
    }

    companion object {
        private val serialVersionUID = 1L
    }
}
