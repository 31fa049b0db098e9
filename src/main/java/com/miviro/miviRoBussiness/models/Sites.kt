/*
 * Realm record for a site with icon, numeric id and label; it has no primary key and every field
 * is nullable.
 */
package com.miviro.miviRoBussiness.models

import io.realm.RealmObject

open class Sites : RealmObject() {

    var icon: String? = null

    var id: Int? = null

    var label: String? = null
}
