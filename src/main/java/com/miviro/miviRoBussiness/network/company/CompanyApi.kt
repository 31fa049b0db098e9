/*
 * Retrofit declarations for two company endpoints. The first posts feedback, with every field sent
 * as a query parameter rather than in a body. The second fetches a location for a latitude and
 * longitude given as strings.
 */
package com.miviro.miviRoBussiness.network.company

import com.miviro.miviRoBussiness.models.Location
import com.miviro.miviRoBussiness.models.Response

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CompanyApi {

    @POST("/api/company/feedback")
    fun sendFeedback(
        @Query("email") email: String,
        @Query("location_id") locationId: String,
        @Query("review") review: String,
        @Query("reviewer") reviewer: String,
        @Query("rating") rating: String): Call<Response>

    @GET("/api/company/locations")
    fun getLocation(
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String): Call<Location>

}
