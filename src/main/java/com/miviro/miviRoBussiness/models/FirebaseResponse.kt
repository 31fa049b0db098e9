/*
 * Jackson-built result whose constructor takes the "success" flag from the JSON.
 */
package com.miviro.miviRoBussiness.models

import com.fasterxml.jackson.annotation.JsonProperty

open class FirebaseResponse(@param:JsonProperty("success")
                            val success: Boolean)
