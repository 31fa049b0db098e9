/*
 * Maps a top-level JSON array of objects, each with name and num, into a SourceStatList of
 * SourceStat entries in the same order.
 */
package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.miviro.miviRoBussiness.models.SourceStat
import com.miviro.miviRoBussiness.models.SourceStatList
import java.io.IOException

class SourceStatDeserializer: JsonDeserializer<SourceStatList>() {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): SourceStatList {
        val node : JsonNode = p.readValueAsTree<JsonNode>()
        val sourceList = SourceStatList()
        val sources = ArrayList<SourceStat>()
        for (sourceNode in node) {
            val label  = sourceNode.get("name").asText()
            // num is read as an integer and stored unchanged as the percentage, so 12.7 becomes 12
            // and a non-numeric value becomes 0.
            val percentage = sourceNode.get("num").asInt()
            val sourceObject = SourceStat()
            sourceObject.label = label
            sourceObject.percentage = percentage
            sources.add(sourceObject)
        }
        sourceList.stats = sources
        return sourceList
    }
}
