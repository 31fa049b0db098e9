/*
 * Reads the same paged review response as the full review reader but keeps only each review's id,
 * rating, timestamp and location id. Included locations are gathered first so that each review's
 * location relationship can be checked against them. Pagination comes from meta.pagination.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.Profile
import com.miviro.miviRoBussiness.models.ReviewForVolume
import com.miviro.miviRoBussiness.models.ReviewListForVolume
import com.miviro.miviRoBussiness.utilities.Utils
import java.io.IOException

class ReviewListForVolumeDeserializer: JsonDeserializer<ReviewListForVolume>() {


    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): ReviewListForVolume {
        val node : JsonNode = p.readValueAsTree<JsonNode>()
        val reviewListForVolume = ReviewListForVolume()
        val includedNode = node.get("included")
        val locations = ArrayList<Location>()
        val profiles = ArrayList<Profile>()
        // When included is absent, the lookup lists stay empty and no review gets a locationId.
        if (includedNode != null) {
            for (dataNode in includedNode) {
                val type = dataNode.get("type").asText()
                val attributes = dataNode.get("attributes")
                val id = dataNode.get("id").asText()
                when {
                    type.equals("location",true) -> {
                        val location = Location()
                        location.id = id
                        location.name = attributes.get("name").asText()
                        location.city = attributes.get("city").asText()
                        location.state = attributes.get("state").asText()
                        locations.add(location)
                    }
                    type.equals("profiles",true) -> {
                        val profile = Profile()
                        val siteData = attributes.get("site")
                        profile.id = id
                        profile.icon = siteData.get("icon").asText()
                        profile.name = siteData.get("name").asText()
                        profile.logo = siteData.get("logo").asText()
                        profiles.add(profile)
                    }
                }
            }
        }
        val metaNode = node.get("meta").get("pagination")
        reviewListForVolume.currentPage = metaNode.get("current_page").asInt()
        reviewListForVolume.totalPages = metaNode.get("total_pages").asInt()
        val dataNode = node.get("data")
        val reviewsForVolume = ArrayList<ReviewForVolume>()
        // Each entry needs id, attributes with rating, review_date and review_time, and a location
        // relationship.
        for (reviewNode in dataNode) {
            val review = ReviewForVolume()
            review.idReview = reviewNode.get("id").asText()
            val attributes = reviewNode.get("attributes")
            review.rating = attributes.get("rating").asInt()
            val date = attributes.get("review_date").asText()
            val hours = attributes.get("review_time").asText()
            // This is the same date-plus-time conversion as the full reader, so timestamps from
            // both readers agree for the same input.
            review.timeReview = Utils.getTimeInMillis(date,hours)
            val relationships = reviewNode.get("relationships")
            val locationId = relationships.get("location").get("data").get("id").asText()
            // The match ignores case, and the value stored is the included location's own id. A
            // review pointing to an unknown id keeps whatever locationId the model starts with.
            for (location in locations) {
                if (locationId.equals(location.id!!,true)) {
                    review.locationId = location.id
                    break
                }
            }
            reviewsForVolume.add(review)
        }
        // Reviews keep the order of the data array.
        reviewListForVolume.reviews = reviewsForVolume
        return reviewListForVolume
    }
}
