/*
 * Checks that Jackson's ObjectMapper turns JSON:API-style payloads into User, UserCompanyInfo and
 * ReviewListForVolume objects. Each test writes its JSON with single quotes and parses it through
 * read, which converts the quotes first. It then compares several model fields as one list, so a
 * failure shows all of the values together.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.databind.ObjectMapper
import com.miviro.miviRoBussiness.models.ReviewListForVolume
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import com.miviro.miviRoBussiness.utilities.Utils
import org.junit.Assert.assertEquals
import org.junit.Test

class DeserializersTest {
    /**
     * Every single quote becomes a double quote, so the JSON needs no escapes, but a value cannot
     * hold an apostrophe. T is reified, so the target class comes from the call site, as in
     * read<User>(...).
     */
    private inline fun <reified T> read(json: String): T = ObjectMapper().readValue(json.replace('\'', '"'), T::class.java)

    @Test
    fun userReadsNamesAndEachPermissionFlag() {
        // response_management is a nested object, and its create and approve keys become two
        // separate flags.
        val user = read<User>("""{'data': {'id': '8', 'type': 'users', 'attributes': {'first_name': 'Victor', 'last_name': 'Viewer',
            'email': 'viewer@example.com', 'permissions': {'competitors_management': true, 'user_management': false,
            'feedback_management': true, 'publish_feedback': false, 'response_management': {'create': true, 'approve': false}}}}}""")
        assertEquals(listOf("8", "Victor", "Viewer", "viewer@example.com"), listOf(user.id, user.firstName, user.lastName, user.email))
        val p = user.userPermissions!!
        // The flags alternate true and false, so two swapped fields would fail the check.
        assertEquals(listOf(true, false, true, false, true, false), listOf(p.isCompetitorsManagement, p.isUserManagement,
            p.isFeedbackManagement, p.isPublishFeedback, p.isResponseManagementCreate, p.isResponseManagementApprove))
    }

    @Test
    fun companyInfoReadsItsSites() {
        val info = read<UserCompanyInfo>("""{'id': '42', 'sites': [{'id': 1, 'label': 'Google', 'icon': 'http://h/g.png'},
            {'id': 3, 'label': 'Yelp', 'icon': 'http://h/y.png'}]}""")
        assertEquals("42", info.id)
        assertEquals(listOf(1, 3), info.sites.map { it.id })
        assertEquals(listOf("Google", "Yelp"), info.sites.map { it.label })
        assertEquals(listOf("http://h/g.png", "http://h/y.png"), info.sites.map { it.icon })
    }

    @Test
    fun volumePageReadsPagingTimesAndOnlyIncludedLocations() {
        // The second review points to location 999, which has no entry in included, unlike 101.
        val page = read<ReviewListForVolume>("""{'data': [
            {'id': '5001', 'type': 'reviews', 'attributes': {'rating': 5, 'review_date': '2024-03-05', 'review_time': '09:15:00'},
             'relationships': {'location': {'data': {'type': 'location', 'id': '101'}}}},
            {'id': '5002', 'type': 'reviews', 'attributes': {'rating': 2, 'review_date': '2024-03-04', 'review_time': '18:40:00'},
             'relationships': {'location': {'data': {'type': 'location', 'id': '999'}}}}],
            'included': [{'type': 'location', 'id': '101', 'attributes': {'name': 'Harbor Street', 'city': 'New York', 'state': 'NY'}}],
            'meta': {'pagination': {'current_page': 2, 'total_pages': 3}}}""")
        // Paging comes from meta.pagination, here current_page 2 and total_pages 3.
        assertEquals(listOf(2, 3), listOf(page.currentPage, page.totalPages))
        val reviews = page.reviews!!
        assertEquals(listOf("5001", "5002"), reviews.map { it.idReview })
        assertEquals(listOf(5, 2), reviews.map { it.rating })
        // The review time is the date and time strings combined by Utils.getTimeInMillis, here
        // 2024-03-04 at 18:40:00.
        assertEquals(Utils.getTimeInMillis("2024-03-04", "18:40:00"), reviews[1].timeReview)
        // A location id with no matching included entry gives an empty string, not 999 and not
        // null.
        assertEquals(listOf("101", ""), reviews.map { it.locationId })
    }
}
