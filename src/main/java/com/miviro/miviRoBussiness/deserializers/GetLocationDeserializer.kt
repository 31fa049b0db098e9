/*
 * Reads a JSON:API style response whose data array lists locations, builds a Location with an
 * overall Rating for each entry, and returns only the first one. The whole payload is read into a
 * tree first. Each location's attributes and aggregate block are then copied field by field. The
 * rest of the list is held in a LocationList but not returned.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.LocationList
import com.miviro.miviRoBussiness.models.Rating
import java.io.IOException
import java.util.Locale

class GetLocationDeserializer: JsonDeserializer<Location>() {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Location {
        val node : JsonNode = p.readValueAsTree<JsonNode>()
        val locationList = LocationList()
        val locationData = node.get("data")
        val locations = ArrayList<Location>()
        // Every element must carry id and attributes, and every attribute read below must exist,
        // since get returns null for a missing key and the chained call then throws.
        for (locationNode in locationData) {
            val location = Location()
            location.id = locationNode.get("id").asText()
            val locationAttributes = locationNode.get("attributes")
            location.name = locationAttributes.get("name").asText()
            location.displayName = locationAttributes.get("display_name").asText()
            location.address1 = locationAttributes.get("address_1").asText()
            location.address2 = locationAttributes.get("address_2").asText()
            location.phoneNumber = locationAttributes.get("phone").asText()
            location.email = locationAttributes.get("email").asText()
            location.latitude = locationAttributes.get("latitude").asText()
            location.longitude = locationAttributes.get("longitude").asText()
            location.zip = locationAttributes.get("zip").asText()
            location.city = locationAttributes.get("city").asText()
            location.state = locationAttributes.get("state").asText()
            val overallRating = Rating()
            overallRating.averageRating = locationAttributes.get("aggregate").get("rating").asDouble()
            // The same rating is also kept as text with two decimals in the US locale, so the
            // separator is a dot, e.g. 4.567 gives 4.57.
            overallRating.historicalAverage = String.format(Locale.US, "%.2f", locationAttributes.get("aggregate").get("rating").asDouble())
            overallRating.reviewCount = locationAttributes.get("aggregate").get("reviews").asInt()
            location.overallRating = overallRating
            locations.add(location)

        }
        locationList.locations = locations
        // An empty data array leaves the list empty, so taking index 0 throws.
        return locationList.locations!![0]
    }
}
