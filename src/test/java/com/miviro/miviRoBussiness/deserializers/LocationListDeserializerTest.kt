/*
 * Parses one LocationList payload that holds a single location and a company-wide aggregate. It
 * checks the location's fields, its per-site profiles and the aggregate's profiles. A second test
 * sends a parsed Profile through Java serialization and reads it back.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.databind.ObjectMapper
import com.miviro.miviRoBussiness.models.LocationList
import com.miviro.miviRoBussiness.models.Profile
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class LocationListDeserializerTest {
    /**
     * Shared body for the per_site entries with no reviews, used for Google and for the Total
     * entry.
     */
    private val site = """"url": "u", "review_count": 0, "average_rating": 0"""
    private val json = """{"data": [{"id": "12", "attributes": {"rank": 2, "name": "Pier", "display_name": "Miviro Pier",
        "address_1": "1 Pier", "address_2": "", "phone": "5", "email": "e", "latitude": "4", "longitude": "7", "zip": "0", "city": "Hoboken",
        "state": "NJ", "aggregate": {"rating": 4.256, "reviews": 3}, "per_site": {"Google": {$site},
        "Yelp": {"url": "y", "review_count": 3, "average_rating": 4.256}, "Total": {$site}}}}],
      "aggregate": {"overall_stats": {"rating": 3.5, "reviews": 9}, "overall_site_stats": {
        "Google": {"reviews": 0, "rating": 0, "historical_average": 0}, "Yelp": {"reviews": 9, "rating": 3.5, "historical_average": 3.1}}}}"""

    @Test
    fun readsLocationsWithSiteProfilesAndTheCompanyAggregate() {
        val list = ObjectMapper().readValue(json, LocationList::class.java)
        val location = list.locations!!.single()
        assertEquals(listOf("12", 2, "Miviro Pier", "Hoboken"), listOf(location.id, location.rank, location.displayName, location.city))
        // averageRating keeps the raw 4.256, while historicalAverage is text rounded to two
        // places, 4.26.
        assertEquals(listOf(4.256, "4.26", 3), location.overallRating!!.let { listOf(it.averageRating, it.historicalAverage, it.reviewCount) })
        // Sites without reviews and the "total" entry give no profile; ids keep the site's position.
        assertEquals(listOf(Triple("12-1", "Yelp", "y")), location.profiles!!.map { Triple(it.id, it.siteName, it.url) })

        val aggregate = list.aggregateRating!!
        // The aggregate gets id 1 and formats its overall rating 3.5 as "3.50", with 9 reviews.
        assertEquals(listOf(1, "3.50", 9), listOf(aggregate.id, aggregate.overallRating!!.historicalAverage, aggregate.overallRating!!.reviewCount))
        // Google has 0 reviews in overall_site_stats, so it is left out. Yelp keeps position 1,
        // which gives "aggregate1". Its historical_average 3.1 becomes "3.10", while its rating
        // stays 3.5.
        assertEquals(listOf(listOf("aggregate1", "Yelp", 3.5, "3.10")),
            aggregate.profiles!!.map { listOf(it.id, it.siteName, it.rating!!.averageRating, it.rating!!.historicalAverage) })
    }

    @Test
    fun aProfileWithItsRatingPassesWholeAsSerializable() {
        val profile = ObjectMapper().readValue(json, LocationList::class.java).locations!!.single().profiles!!.single()
        // ObjectOutputStream can write the profile only if Profile and the rating object it holds
        // are Serializable; otherwise writeObject throws.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(profile) }.toByteArray()
        val copy = ObjectInputStream(bytes.inputStream()).readObject() as Profile
        assertEquals(listOf("Yelp", 4.256, 3), listOf(copy.siteName, copy.rating!!.averageRating, copy.rating!!.reviewCount))
    }
}
