/*
 * Holds one profile's name, link and image strings plus an optional linked Rating, stored by Realm
 * and serializable through Java serialization.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Profile : RealmObject(),Serializable {

    companion object {
        const val serialVersionUID = 3L
    }


    /**
     * Realm primary key, so each stored id is unique.
     */
    @PrimaryKey
    var id: String? = ""
    var name: String? = ""
    var url: String? = null
    var logo: String? = ""
    var icon: String? = ""
    var siteName: String? = null
    var siteLogoUrl: String? = null
    var siteIconUrl: String? = null
    var rating : Rating? = null
}
