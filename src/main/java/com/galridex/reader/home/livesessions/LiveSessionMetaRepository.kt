/*
 * Fetches one live session's metadata by id and returns the raw Retrofit response, leaving status
 * and body checks to the caller.
 */
package com.galridex.reader.home.livesessions

import com.galridex.reader.retrofit.ApiInterface
import network.RetrofitClient
import retrofit2.Response

object LiveSessionMetaRepository {

    suspend fun fetchLiveSessionMeta (
        params: LiveSessionMetaRequest.GetLiveSessionMetaById,
    ): Response<LiveSessionMetaByIDResponse> {

        val apiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)

        // A null isLoggedIn counts as logged out, so it uses the endpoint without the logged-in
        // variant.
        return if (params.isLoggedIn == true) {
            apiInterface.getLiveSessionMetaByIdForLoggedInUser(
                params.liveSessionId
            )
        } else {
            apiInterface.getLiveSessionMetaByid(
                params.liveSessionId
            )
        }
    }

}
