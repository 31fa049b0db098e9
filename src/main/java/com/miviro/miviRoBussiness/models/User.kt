/*
 * Realm-stored user with id, email, names and optional permissions, built from JSON by
 * UserDeserializer. The no-argument constructor leaves the lateinit fields unset, so reading one
 * before it is assigned throws. The full constructor fills every field.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.UserDeserializer

import io.realm.RealmObject

@JsonDeserialize(using = UserDeserializer::class)
open class User : RealmObject {

    lateinit var id: String

    lateinit var email: String

    lateinit var firstName: String

    lateinit var lastName: String

    var userPermissions: Permission? = null

    constructor() : super()

    constructor(id: String,
                firstName: String, lastName: String,
                email: String, userPerm: Permission?) : super() {
        this.id = id
        this.firstName = firstName
        this.lastName = lastName
        this.email = email
        // Although the parameter is nullable, !! throws NullPointerException when userPerm is
        // null.
        this.userPermissions = userPerm!!
    }
}
