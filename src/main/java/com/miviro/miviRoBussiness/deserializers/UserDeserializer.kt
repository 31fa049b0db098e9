/*
 * Builds a User from a JSON payload shaped as data.id plus data.attributes, reading the whole body
 * as a tree and then picking out profile fields and a nested permissions object. Six permission
 * flags, two of them from the response_management sub-object, go into a Permission, which is
 * passed to the User.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.Permission
import com.miviro.miviRoBussiness.models.User

class UserDeserializer : JsonDeserializer<User>() {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): User {
        // Reads the whole object into a tree so nested fields can be looked up by key; every key
        // below is required, since get returns null for an absent field and the chained call then
        // throws.
        val jsonNode = p.readValueAsTree<JsonNode>()
        val data = jsonNode.get("data")
        val attributes = jsonNode["data"]["attributes"]
        val id = data.get("id").asText()
        val firstName = attributes["first_name"].asText()
        val lastName = attributes["last_name"].asText()
        val email = attributes["email"].asText()
        val permissions = attributes["permissions"]

        // asBoolean returns false for any value that is not true, a non-zero number or the text
        // "true", so a malformed flag reads as denied instead of failing.
        val permissionCompetitor = permissions["competitors_management"].asBoolean()
        val permissionUser = permissions["user_management"].asBoolean()
        val permissionFeedback = permissions["feedback_management"].asBoolean()
        val permissionPublishFeedback = permissions["publish_feedback"].asBoolean()
        val permissionResponseCreate = permissions["response_management"]["create"].asBoolean()
        val permissionResponseApprove = permissions["response_management"]["approve"].asBoolean()

        val permission = Permission(permissionCompetitor, permissionUser, permissionFeedback, permissionPublishFeedback, permissionResponseCreate, permissionResponseApprove)

        return User(id, firstName, lastName, email, permission)
    }
}
