/*
 * Parses ReviewList pages built from one review template and checks how each review takes its
 * fields and its response. It also checks how each review takes its location and platform names
 * from the included array. page places two reviews ahead of the given included fragment and the
 * pagination meta: one with a response object and one with response false.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.databind.ObjectMapper
import com.miviro.miviRoBussiness.models.ReviewList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneId

class ReviewListDeserializerTest {
    /**
     * response is pasted in raw, so it can be a JSON object or a bare false or null. The
     * relationships point to location L1 and profile P1.
     */
    private fun review(id: String, response: String) = """{'id': '$id', 'attributes': {'review': 'Nice brunch', 'reviewer': 'Chloe',
        'rating': 4, 'respond_url': 'mailto:r@example.com', 'user_profile_image': 'u.png', 'share_url': 's', 'review_date': '2024-03-05',
        'review_time': '14:30:00', 'images': [{'thumb': 't.jpg', 'large': 'l.jpg'}], 'published': true, 'publishable': false,
        'response': $response}, 'relationships': {'location': {'data': {'id': 'L1'}}, 'profile': {'data': {'id': 'P1'}}}}"""

    /**
     * included is pasted right after the data array, so it must be empty or start with a comma.
     * All single quotes become double quotes before parsing.
     */
    private fun page(included: String, responseId: String = "9") = ObjectMapper().readValue(("""{'data': [
        ${review("1", "{'id': '$responseId', 'response': 'Thanks!', 'status': 'approved', 'user': 'Olivia Owner'}")}, ${review("2", "false")}]
        $included, 'meta': {'pagination': {'current_page': 2, 'total_pages': 3}}}""").replace('\'', '"'), ReviewList::class.java)

    @Test
    fun readsThePageAndTakesLocationAndPlatformFromIncluded() {
        // The location's type and id differ in case from the relationship's L1, yet the test
        // expects its name and place to be taken.
        val list = page(""", 'included': [{'type': 'Location', 'id': 'l1', 'attributes': {'name': 'Harbor', 'city': 'New York', 'state': 'NY'}},
            {'type': 'profiles', 'id': 'P1', 'attributes': {'site': {'icon': 'fb.png', 'name': 'Facebook', 'logo': 'fb.svg'}}}]""")
        assertEquals(listOf(2, 3), listOf(list.currentPage, list.totalPages))
        val (replied, plain) = list.reviews!!
        // placeLocation joins city and state with a comma, so New York and NY give "New York, NY".
        assertEquals(listOf("1", "Chloe", "Nice brunch", "mailto:r@example.com", "Harbor", "New York, NY", "Facebook", "fb.png"),
            with(replied) { listOf(idReview, nameReviewer, reviewBody, urlResponse, nameLocation, placeLocation, nameProfile, iconProfile) })
        // review_date and review_time are read as local time in the JVM's default zone and turned
        // into epoch milliseconds.
        assertEquals(LocalDateTime.of(2024, 3, 5, 14, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), replied.timeReview)
        assertEquals(listOf(4, true, false, "l.jpg"), listOf(replied.rating, replied.published, replied.publishable, replied.images!![0]!!.large))
        assertEquals(listOf("9", "Thanks!", "approved", "Olivia Owner"), replied.response!!.let { listOf(it.idResponse, it.response, it.status, it.user) })
        assertNull(plain.response)
    }

    @Test
    fun withoutIncludedNamesStayEmptyAndAResponseIdOfZeroGetsItsOwn() {
        val list = page("", responseId = "0")
        val (replied, plain) = list.reviews!!
        // Without included, the location name, its place and the profile name are empty strings,
        // not null.
        assertEquals(listOf("", "", ""), listOf(replied.nameLocation, replied.placeLocation, plain.nameProfile))
        // A response id of "0" is replaced by a newly made id of 36 characters.
        assertNotEquals("0", replied.response!!.idResponse)
        assertEquals(36, replied.response!!.idResponse!!.length)
    }

    @Test
    fun aReviewWhoseResponseIsNullOrMissingHasNone() {
        // The regex cuts out review 4's response key, so the key is absent rather than false.
        val reviews = listOf(review("3", "null"), review("4", "false").replace(Regex(""",\s*'response': false"""), ""))
        val list = ObjectMapper().readValue("""{'data': $reviews, 'meta': {'pagination': {'current_page': 1, 'total_pages': 1}}}"""
            .replace('\'', '"'), ReviewList::class.java)
        assertEquals(listOf("3" to null, "4" to null), list.reviews!!.map { it.idReview to it.response })
    }
}
