/*
 * Result wrapper built by LocationListDeserializer, holding the parsed locations together with one
 * aggregate rating.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.miviro.miviRoBussiness.deserializers.LocationListDeserializer

@JsonDeserialize(using = LocationListDeserializer::class)
class LocationList {
    var locations: List<Location>? = null
    var aggregateRating: AggregateRating? = null
}
