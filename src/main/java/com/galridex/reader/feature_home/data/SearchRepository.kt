package com.galridex.reader.feature_home.data

import com.galridex.reader.feature_home.model.BookmarkSuggestionResponse
import com.galridex.reader.feature_home.model.SearchSuggestionApiResponseItem
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import sd.a0_2

class SearchRepository(private val retrofit: Retrofit) {
    /**
     * The service proxy is built once per repository and shared by all three calls.
     */
    private val apiService = retrofit.create(HomeApiInterface::class.java)

    /**
     * Each call runs inside withContext(a0_2.b()), so callers may start it from any coroutine
     * context.
     */
    suspend fun getAffiliateSuggestions(
        query: Map<String, String?>
    ) = withContext(a0_2.b()) {
        apiService.getAffiliateSuggestions(query)
    }

    suspend fun getBookmarkSuggestions(
        queryMap: Map<String, String?>
    ) = withContext(a0_2.b()) {
        apiService.getBookmarkSuggestions(queryMap)
    }

    /**
     * Unlike the other two, this map takes no null values.
     */
    suspend fun getOrgSuggestions(orgId: String, queryMap: Map<String, String>) =
        withContext(a0_2.b()) {
            apiService.getOrgSuggestions(orgId, queryMap)
        }
}
