package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.annotation.JsonProperty

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class SourceStat : RealmObject() {

    /**
     * A unique identifier for the [SourceStat] object as Realm annotation.
     */
    @PrimaryKey
    var id: String? = null

    @JsonProperty("name")
    var label: String? = null

    var locationId: String? = null

    /**
     * Reads the JSON "num" field, which may not be a percent at all.
     */
    @JsonProperty("num")
    var percentage: Int = 0
}
