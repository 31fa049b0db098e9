/*
 * Turns a location listing response into a LocationList. Each data entry becomes one Location with
 * its rank, contact fields, overall Rating and a per-site Profile list. One AggregateRating is
 * built from the top-level aggregate block. The per-site and aggregate site maps are JSON objects
 * walked field by field, so profile order follows key order in the payload. Each rating is stored
 * both as a double and as two-decimal text.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.AggregateRating
import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.LocationList
import com.miviro.miviRoBussiness.models.Profile
import com.miviro.miviRoBussiness.models.Rating
import io.realm.RealmList
import java.io.IOException
import java.util.Locale

class LocationListDeserializer: JsonDeserializer<LocationList>() {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): LocationList {
        val node : JsonNode = p.readValueAsTree<JsonNode>()
        val locationList = LocationList()
        val locationData = node.get("data")
        val locations = ArrayList<Location>()
        for (locationNode in locationData) {
            val location = Location()
            location.id = locationNode.get("id").asText()
            val locationAttributes = locationNode.get("attributes")
            // rank is read here but not in the single-location reader, so every entry in this
            // response must include it.
            location.rank = locationAttributes.get("rank").asInt()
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
            overallRating.historicalAverage = String.format(Locale.US, "%.2f", locationAttributes.get("aggregate").get("rating").asDouble())
            overallRating.reviewCount = locationAttributes.get("aggregate").get("reviews").asInt()
            location.overallRating = overallRating
            // per_site is an object keyed by site name; each value needs review_count, url and
            // average_rating.
            val perSiteData = locationAttributes.get("per_site")
            val profiles = RealmList<Profile>()
            // count is the site's position among non-total keys and still rises for sites that get
            // no profile, so ids can skip numbers, e.g. site A with 0 reviews then site B gives
            // only profile 12-1.
            var count = 0
            perSiteData.fields().forEachRemaining { siteElement ->
                if (!siteElement.key.equals("total",true)) {
                    if (siteElement.value.get("review_count").asInt() != 0) {
                        val profile = Profile()
                        // Profile ids join the location id and the site position with a dash,
                        // e.g. location "12" and position 3 give "12-3", so they are distinct
                        // across locations too.
                        profile.id = "${location.id!!}-$count"
                        profile.siteName = siteElement.key
                        profile.url = siteElement.value.get("url").asText()
                        val rating = Rating()
                        rating.reviewCount = siteElement.value.get("review_count").asInt()
                        rating.averageRating = siteElement.value.get("average_rating").asDouble()
                        rating.historicalAverage =  String.format(Locale.US, "%.2f", siteElement.value.get("average_rating").asDouble())
                        profile.rating = rating
                        profiles.add(profile)
                    }
                    count++
                }
            }
            location.profiles = profiles
            locations.add(location)
        }
        locationList.locations = locations
        val aggregateRating = AggregateRating()
        // The top-level aggregate must hold overall_stats with rating and reviews, and
        // overall_site_stats keyed by site name.
        val aggregateData = node.get("aggregate")
        val revRating = Rating()
        revRating.averageRating = aggregateData.get("overall_stats").get("rating").asDouble()
        revRating.historicalAverage = String.format(Locale.US, "%.2f", aggregateData.get("overall_stats").get("rating").asDouble())
        revRating.reviewCount = aggregateData.get("overall_stats").get("reviews").asInt()
        aggregateRating.overallRating = revRating
        val sites = RealmList<Profile>()
        // This counter is separate from the per-location one; aggregate ids read aggregate0,
        // aggregate1 and so on, with gaps where skipped sites were counted.
        var count = 0
        aggregateData.get("overall_site_stats").fields().forEachRemaining {
            // Sites with no reviews are left out of the aggregate profiles while count still
            // counts them.
            if (it.value.get("reviews").asInt() != 0) {
                val aggregateProfile = Profile()
                aggregateProfile.id = "aggregate$count"
                aggregateProfile.siteName = it.key
                val rating = Rating()
                rating.reviewCount = it.value.get("reviews").asInt()
                rating.averageRating = it.value.get("rating").asDouble()
                // Unlike the per-site profiles, the text average here comes from
                // historical_average, while averageRating comes from rating.
                rating.historicalAverage =  String.format(Locale.US, "%.2f", it.value.get("historical_average").asDouble())
                aggregateProfile.rating = rating
                sites.add(aggregateProfile)
            }
            count++
        }
        // The aggregate always gets id 1, so every parse yields an object with the same id.
        aggregateRating.id = 1
        aggregateRating.profiles = sites
        locationList.aggregateRating = aggregateRating
        return locationList
    }
}
