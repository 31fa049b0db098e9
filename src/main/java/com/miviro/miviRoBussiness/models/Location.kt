/*
 * Realm-stored, serializable business location whose JSON is parsed by GetLocationDeserializer
 * rather than by default field mapping, with id as the Realm primary key.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.GetLocationDeserializer
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

@JsonDeserialize(using = GetLocationDeserializer::class)
open class Location() : RealmObject(), Serializable {

    @PrimaryKey
    var id: String? = null
    var address1: String? = null
    var address2: String? = null
    var city: String? = null
    var displayName:String? = null
    var email :String? = null
    var latitude: String? = null
    var longitude: String? = null
    var name: String? = null
    var overallRating: Rating? = null
    var phoneNumber: String? = null
    var profiles: RealmList<Profile>? = null
    var rank: Int?= null
    var state: String? = null
    var zip: String? = null

    /**
     * Runs after the property initializers above, so id, name, city and state start as empty
     * strings instead of null, while every other field stays null until assigned.
     */
    init {
        id = ""
        name = ""
        city = ""
        state = ""
    }

    companion object {
        private val serialVersionUID = 2L
    }
}
