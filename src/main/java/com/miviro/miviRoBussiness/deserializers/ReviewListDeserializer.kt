/*
 * Builds a page of reviews from a JSON:API style response in two passes. First the optional
 * included array is split by type into lightweight Location and Profile lookups. Then each data
 * entry becomes a Review. Its location name and place, and its profile name and icon, are filled
 * by matching its relationship ids against those lookups. Pagination numbers come from
 * meta.pagination, which must be present even when included is absent.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.Image
import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.Profile
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.models.Review
import com.miviro.miviRoBussiness.models.ReviewList
import com.miviro.miviRoBussiness.utilities.Utils
import io.realm.RealmList
import java.io.IOException
import java.util.UUID

class ReviewListDeserializer: JsonDeserializer<ReviewList>() {


    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): ReviewList {
        val node : JsonNode = p.readValueAsTree<JsonNode>()
        val reviewList = ReviewList()
        val includedNode = node.get("included")
        val locations = ArrayList<Location>()
        val profiles = ArrayList<Profile>()
        // Without included, reviews still parse but keep no location or profile names.
        if (includedNode != null) {
            for (dataNode in includedNode) {
                val type = dataNode.get("type").asText()
                val attributes = dataNode.get("attributes")
                val id = dataNode.get("id").asText()
                // Types are compared ignoring case; entries of any other type are skipped.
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
        // A missing meta or pagination object makes the chained get throw, so both keys are
        // required.
        val metaNode = node.get("meta").get("pagination")
        reviewList.currentPage = metaNode.get("current_page").asInt()
        reviewList.totalPages = metaNode.get("total_pages").asInt()
        val dataNode = node.get("data")
        val reviews = ArrayList<Review>()
        // Every data entry needs id, attributes, and relationships holding location and profile
        // ids.
        for (reviewNode in dataNode) {
            val review = Review()
            review.idReview = reviewNode.get("id").asText()
            val attributes = reviewNode.get("attributes")
            review.reviewBody = attributes.get("review").asText()
            review.nameReviewer = attributes.get("reviewer").asText()
            review.rating = attributes.get("rating").asInt()
            review.urlResponse = attributes.get("respond_url").asText()
            review.imageReviewer = attributes.get("user_profile_image").asText()
            review.shareUrl = attributes.get("share_url").asText()
            val date = attributes.get("review_date").asText()
            val hours = attributes.get("review_time").asText()
            // Date and time arrive as separate strings and are combined by Utils.getTimeInMillis
            // into one timestamp.
            review.timeReview = Utils.getTimeInMillis(date,hours)
            val relationships = reviewNode.get("relationships")
            val locationId = relationships.get("location").get("data").get("id").asText()
            val profileId = relationships.get("profile").get("data").get("id").asText()
            val images = RealmList<Image>()
            // images must be present; an empty array leaves an empty list, and each element
            // supplies a thumb and a large value.
            for (imageNode in attributes.get("images")) {
                val thumb = imageNode.get("thumb").asText()
                val large = imageNode.get("large").asText()
                images.add(Image(thumb,large))
            }
            review.images = images
            review.published = attributes.get("published").asBoolean()
            review.publishable = attributes.get("publishable").asBoolean()
            var idResponse: String
            // Only a response object is read; false, null or a missing key leave no response.
            if (attributes.path("response").isObject) {
                val response = Response()
                idResponse = attributes.get("response").get("id").asText()
                // A response id of "0" is replaced by a fresh random UUID, so such a response gets
                // a different id on every parse.
                if (idResponse == "0") {
                    idResponse = UUID.randomUUID().toString()
                }
                response.idResponse = idResponse
                response.response = attributes.get("response").get("response").asText()
                response.status = attributes.get("response").get("status").asText()
                response.user = attributes.get("response").get("user").asText()
                review.response = response
            }
            // The first location whose id matches, ignoring case, wins, and the place reads city,
            // comma, state, e.g. Springfield, IL.
            for (location in locations) {
                if (locationId.equals(location.id!!,true)) {
                    review.nameLocation = location.name
                    review.placeLocation = "${location.city}, ${location.state}"
                    break
                }
            }
            // There is no break here, so if several profiles matched, the last one's name and icon
            // would remain.
            for (profile in profiles) {
                if (profileId.equals(profile.id!!,true)) {
                    review.nameProfile = profile.name
                    review.iconProfile = profile.icon
                }
            }
            reviews.add(review)
        }
        reviewList.reviews = reviews
        return reviewList
    }
}
