/*
 * Retrofit declaration for one form-encoded POST that asks the server to text a review request.
 * The path has no leading slash, so Retrofit resolves it relative to the base URL's path.
 */
package com.miviro.miviRoBussiness.network.user

import com.miviro.miviRoBussiness.models.TextResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SMSApi {

    @FormUrlEncoded
    @POST("api/TextMessages")
    fun requestReview(@Field("phoneNumber") phone: String,
                      @Field("customerName") name: String,
                      @Field("locationId") locationID: Int,
                      @Field("company") company: String,
                      @Field("type") type: String): Call<TextResponse>

}
