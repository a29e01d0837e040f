/*
 * Wraps a client built by Retrofit from HomeApiInterface and forwards three suggestion lookups to
 * it: affiliate, bookmark and organisation. The repository adds no caching or mapping and returns
 * whatever each interface method returns.
 */
package com.galridex.reader.feature_home.data

import com.galridex.reader.feature_home.model.BookmarkSuggestionResponse
import com.galridex.reader.feature_home.model.SearchSuggestionApiResponseItem
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class SearchRepository(private val retrofit: Retrofit) {
    /**
     * Created once from the injected Retrofit instance, and reused by every call below.
     */
    private val apiService = retrofit.create(HomeApiInterface::class.java)

    /**
     * Each call runs inside withContext(Dispatchers.IO), so callers may start it from any coroutine
     * context.
     */
    suspend fun getAffiliateSuggestions(
        query: Map<String, String?>
    ) = withContext(Dispatchers.IO) {
        apiService.getAffiliateSuggestions(query)
    }

    suspend fun getBookmarkSuggestions(
        queryMap: Map<String, String?>
    ) = withContext(Dispatchers.IO) {
        apiService.getBookmarkSuggestions(queryMap)
    }

    /**
     * Unlike the other two lookups, this query map cannot hold null values, and orgId is passed as
     * its own argument.
     */
    suspend fun getOrgSuggestions(orgId: String, queryMap: Map<String, String>) =
        withContext(Dispatchers.IO) {
            apiService.getOrgSuggestions(orgId, queryMap)
        }
}
