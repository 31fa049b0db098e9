/*
 * Builds UserCompanyInfo from an object holding a text id and a sites array. Each site becomes a
 * Sites entry with a numeric id, a label and an icon, collected in a RealmList in payload order.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.Sites
import com.miviro.miviRoBussiness.models.UserCompanyInfo
import io.realm.RealmList
import java.io.IOException

class UserCompanyDeserializer: JsonDeserializer<UserCompanyInfo>() {


    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): UserCompanyInfo {
        val node : JsonNode = p.readValueAsTree<JsonNode>()
        val id = node.get("id").asText()
        val userCompanyInfo = UserCompanyInfo()
        userCompanyInfo.id = id
        // sites must be present; an empty array yields an empty list.
        val sites = node.get("sites")
        val sitesList = RealmList<Sites>()
        for (site in sites) {
            // Site ids are read as integers while the company id stays text; a non-numeric site id
            // becomes 0.
            val siteId = site.get("id").asInt()
            val siteLabel = site.get("label").asText()
            val siteIcon = site.get("icon").asText()
            val sitesInfo = Sites()
            sitesInfo.id = siteId
            sitesInfo.label = siteLabel
            sitesInfo.icon = siteIcon
            sitesList.add(sitesInfo)
        }
        userCompanyInfo.sites = sitesList
        return userCompanyInfo
    }
}
