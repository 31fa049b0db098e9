package com.miviro.miviRoBussiness.deserializers

import com.fasterxml.jackson.databind.ObjectMapper
import com.miviro.miviRoBussiness.models.SourceStatList
import org.junit.Assert.assertEquals
import org.junit.Test

class SourceStatDeserializerTest {
    @Test
    fun sourceStatsKeepEachSourceNameAndPercentageInOrder() {
        val list = ObjectMapper().readValue("""[{"name": "Google", "num": 57}, {"name": "Yelp", "num": 14}]""", SourceStatList::class.java)
        assertEquals(listOf("Google" to 57, "Yelp" to 14), list.stats!!.map { it.label to it.percentage })
    }
}
