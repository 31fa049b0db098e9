/*
 * Wraps a list of SourceStat entries built from JSON by SourceStatDeserializer; stats stays null
 * until assigned.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.SourceStatDeserializer

@JsonDeserialize(using = SourceStatDeserializer::class)
class SourceStatList {

    var stats: List<SourceStat>? = null
}
