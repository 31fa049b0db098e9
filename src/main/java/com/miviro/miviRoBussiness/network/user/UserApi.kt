/*
 * Retrofit interface for the signed-in user's endpoints: reviews and replies, per-location
 * statistics, account and company info, quick review requests, login and push-device registration.
 * Every method except createSession takes a token query parameter. Paths that already carry a
 * fixed query string have it merged with the @Query values. Each method returns an unstarted Call,
 * which the caller runs with execute or enqueue.
 */
package com.miviro.miviRoBussiness.network.user

import com.miviro.miviRoBussiness.Constants
import com.miviro.miviRoBussiness.models.AuthToken
import com.miviro.miviRoBussiness.models.FirebaseResponse
import com.miviro.miviRoBussiness.models.LocationList
import com.miviro.miviRoBussiness.models.Response
import com.miviro.miviRoBussiness.models.ReviewList
import com.miviro.miviRoBussiness.models.ReviewListForVolume
import com.miviro.miviRoBussiness.models.SentimentStat
import com.miviro.miviRoBussiness.models.SourceStatList
import com.miviro.miviRoBussiness.models.User
import com.miviro.miviRoBussiness.models.UserCompanyInfo

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserApi {

    /**
     * The reply text travels as a query parameter, so Retrofit URL-encodes it into the request
     * line instead of sending it in a body.
     */
    @POST("/api/user/reviews/{reviewId}/response")
    fun reviewReply(@Path("reviewId") reviewId: String,
                    @Query("token") token: String,
                    @Query("response") response: String):Call<Response>

    /**
     * published is nullable; Retrofit leaves out a null query parameter, so a null value sends the
     * request without it.
     */
    @PUT("/api/user/reviews/{reviewId}/publish")
    fun setPublished(@Path("reviewId") reviewId: String,
                     @Query("token") token: String,
                     @Query("published") published: Boolean?): Call<Response>

    /**
     * The fixed include list is merged with the query parameters below; a null parameter is
     * omitted.
     */
    @GET("/api/user/reviews?include=profile,location,flag,suggestedResponses")
    fun getReviewsFiltered(
        @Query("token") token: String,
        @Query("location_id") locationId: Int?,
        @Query("sites") sites: String?,
        @Query("filter[0]") filter: String?,
        @Query("ratings") ratings: String?,
        @Query("location_profile_id") locationProfileId: Int?,
        @Query("limit") limit: Int?,
        @Query("page") page: Int?): Call<ReviewList>

    /**
     * Asks only for the location include, so each review carries less data than the results of
     * getReviewsFiltered.
     */
    @GET("/api/user/reviews?include=location")
    fun getReviewsForVolume(
            @Query("token") token: String,
            @Query("limit") limit: Int?,
            @Query("page") page: Int?): Call<ReviewListForVolume>

    /**
     * These three statistics calls take location_id as a String, while getReviewsFiltered takes it
     * as a nullable Int.
     */
    @GET("/api/user/locations/ratings")
    fun locationsByRating(@Query("token") token: String,
                          @Query("location_id") locationId: String ): Call<LocationList>

    @GET("/api/user/locations/review/sources")
    fun getReviewSourcesStat(@Query("token") token: String,
                             @Query("location_id") locationId: String): Call<SourceStatList>

    @GET("/api/user/locations/review/sentiment")
    fun getReviewSentimentStat(@Query("token") token: String,
                             @Query("location_id") locationId: String): Call<SentimentStat>

    @GET("/api/user/companyInfo")
    fun getCompanyInfo(@Query("token") token: String): Call<UserCompanyInfo>

    @GET("/api/user")
    fun getUserInfo(@Query("token") token: String): Call<User>

    /**
     * Sends a quick review request by email; all four values, including the token, go in the query
     * string.
     */
    @POST("/api/user/request/quick/send")
    fun requestReview(@Query("token") token: String,
                      @Query("email") email: String,
                      @Query("name") name: String,
                      @Query("location_id") locationId: String): Call<Response>

    /**
     * The only call without a token: the credentials go in a form-encoded body, and the reply is
     * parsed as an AuthToken.
     */
    @FormUrlEncoded
    @POST("/api/user/authenticate")
    fun createSession(@Field("email") email: String,
                      @Field("password") password: String): Call<AuthToken>

    /**
     * app_os is fixed in the path from Constants at compile time. app_name defaults to the package
     * name, so Kotlin callers usually pass only the session token and the device token. unregister
     * uses the same parameters.
     */
    @POST("/api/user/register/app?app_os=${Constants.FIREBASE_NAME}")
    fun register(@Query("token") token: String,
                 @Query("device_token") deviceToken: String,
                 @Query("app_name") appName: String = Constants.PACKAGE_NAME): Call<FirebaseResponse>

    @POST("/api/user/unregister/app?app_os=${Constants.FIREBASE_NAME}")
    fun unregister(@Query("token") token: String,
                   @Query("device_token") deviceToken: String,
                   @Query("app_name") appName: String = Constants.PACKAGE_NAME): Call<Response>


    companion object {
        val UNDEFINED_PAGE = -1;
    }

}
