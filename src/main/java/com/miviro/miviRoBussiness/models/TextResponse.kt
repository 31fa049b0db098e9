/*
 * Realm record of a text response's company, customer, id, location, phone number and type; every
 * field is nullable and none is a primary key.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject

open class TextResponse : RealmObject() {

    var company: String? = null

    var customerName: String? = null

    var id: String? = null

    var locationId: String? = null

    var phoneNumber: String? = null

    var type: String? = null
}
