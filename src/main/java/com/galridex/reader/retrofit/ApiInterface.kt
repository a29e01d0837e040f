/*
 * Declares the REST endpoints that Retrofit turns into HTTP calls, in three styles. The suspend
 * methods return NetworkResponse<T, ErrorDetails>, the shape NetworkResponseAdapterFactory
 * accepts, so an HTTP error or failed call comes back as a value. The Call methods leave enqueue
 * or execute to the caller. The two live-session meta lookups return a raw Response, which the
 * caller must check.
 */
package com.galridex.reader.retrofit

import com.galridex.reader.models.LiveClassResponse
import app.chat3.LinkPreviewData
import app.chat3.LinkPreviewRequest
import com.galridex.reader.home.livesessions.LiveSessionMetaByIDResponse
import com.galridex.reader.models.CourseSearchResponse
import com.galridex.reader.models.LiveSessionNotes
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The app's REST API as Retrofit calls (RetrofitClient.retrofit), relative to AppConfig BASE_URL. */
interface ApiInterface {

    /**
     * Each map entry becomes one query parameter, so the caller decides which filters are sent; an
     * empty map sends none.
     */
    @GET("courses/search")
    suspend fun fetchCourseSearch(@QueryMap query: Map<String, String>): NetworkResponse<CourseSearchResponse, ErrorDetails>

    /**
     * Retrofit URL-encodes both path values before putting them into the URL.
     */
    @GET("v1/courses/{courseId}/liveclasses/{itemId}/get")
    suspend fun fetchLiveClassDetail(@Path("courseId") courseId: String, @Path("itemId") itemId: String): NetworkResponse<LiveClassResponse, ErrorDetails>

    /** The words chat messages may not contain: {"data": [...]}. */
    @GET("profanity/words")
    suspend fun fetchProfanityWords(): NetworkResponse<String, ErrorDetails>

    /**
     * Retrofit binds path values by name, not by position, so videoId comes first here although it
     * comes second in the URL.
     */
    @GET("courses/{courseId}/liveclasses/{videoId}/notes")
    suspend fun downloadLiveVideoNotes(@Path("videoId") videoId: String, @Path("courseId") courseId: String?): NetworkResponse<LiveSessionNotes, ErrorDetails>

    /**
     * Each map entry is sent as a form field in the body; with a body type of Any, callers only
     * look at whether the call succeeded.
     */
    @FormUrlEncoded
    @POST("courses/{courseId}/time/update")
    suspend fun updateTime(@Path("courseId") courseId: String, @FieldMap time: Map<String, String>): NetworkResponse<Any, ErrorDetails>

    /** A quiz's report for the learner (query: assessmentId, courseId). */
    @GET("v2/assessments/{assessmentId}/report")
    suspend fun fetchQuizReportDetail(@Path("assessmentId") assessmentId: String, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): NetworkResponse<com.galridex.reader.models.AssessmentReportResponse, ErrorDetails>

    /** A page of a quiz's leaderboard (query: assessmentId, courseId, limit, skip). */
    @GET("assessments/{assessmentId}/org/reports")
    suspend fun fetchQuizLeaderboardDetail(@Path("assessmentId") assessmentId: String, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): NetworkResponse<com.galridex.reader.models.QuizLeaderboardResponse, ErrorDetails>

    /**
     * The request object is serialized by the converter of the Retrofit instance that builds this
     * interface.
     */
    @POST("linkPreviews")
    suspend fun getLinkPreviews(@Body request: LinkPreviewRequest): NetworkResponse<List<LinkPreviewData>, ErrorDetails>

    /**
     * This is not a suspend method, so nothing runs until the caller executes or enqueues the
     * Call, and HTTP errors must be read from the Response.
     */
    @GET("search/suggestions")
    fun searchSuggestions(@Query("q") q: String, @Query("type") type: String): Call<Any?>

    /**
     * The whole profile goes in one form field, userData, as the string the caller built.
     */
    @FormUrlEncoded
    @POST("users/{userId}/profile")
    fun updateProfileWithoutMVI(@Path("userId") userId: String, @Field("userData") userData: String): Call<Any>

    /**
     * The POST has no body, and Void means only the status code matters.
     */
    @POST("users/{userId}/delete")
    fun deleteUserAccount(@Path("userId") userId: String): Call<Void?>

    /**
     * A raw Response does not throw on an HTTP error, so callers must check isSuccessful and allow
     * a null body; a network failure still throws from the suspend call.
     */
    @GET("liveSessions/{id}/meta")
    suspend fun getLiveSessionMetaByIdForLoggedInUser(@Path("id") liveSessionId: String?): Response<LiveSessionMetaByIDResponse>

    /**
     * This is the public twin of the lookup above: same response type, path without the signed-in
     * prefix.
     */
    @GET("public/liveSessions/{id}/meta")
    suspend fun getLiveSessionMetaByid(@Path("id") liveSessionId: String?): Response<LiveSessionMetaByIDResponse>

    /** Checks a profile's phone or email (and, with otp, sends it a code): EmailPhoneViewModel. */
    @FormUrlEncoded
    @POST("v2/login/verify")
    suspend fun verifyEmailPhone(@FieldMap params: Map<String, String>): NetworkResponse<com.galridex.reader.onboarding.mvi.VerifyEmailPhone, ErrorDetails>
}
