/*
 * Realm-stored link between a company id and its Sites, built by UserCompanyDeserializer. After
 * the no-argument constructor, reading id or sites throws until each is assigned. The two-argument
 * constructor sets both.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.UserCompanyDeserializer

import io.realm.RealmList
import io.realm.RealmObject

@JsonDeserialize(using = UserCompanyDeserializer::class)
open class UserCompanyInfo : RealmObject {

    lateinit var id: String

    /**
     * Being a RealmList, the Sites are stored in Realm together with this object.
     */
    lateinit var sites: RealmList<Sites>

    constructor() : super()

    constructor(id: String, sites: RealmList<Sites>) : super() {
        this.id = id
        this.sites = sites
    }
}
