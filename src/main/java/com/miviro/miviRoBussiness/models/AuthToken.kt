/*
 * Jackson target that reads the "token" field of a response and ignores any other fields.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class AuthToken {
    @JsonProperty("token")
    var authToken: String? = null
        private set
}
