/*
 * Declares Retrofit GET endpoints for three suggestion lookups: organization search suggestions
 * under a path-bound organization id, bookmark suggestions, and affiliate name suggestions. Each
 * method takes a Continuation, so Kotlin coroutine callers suspend until a NetworkResponse
 * arrives, typed with the success body first and ErrorDetails as the error type.
 */
package com.galridex.reader.feature_home.data;

import kotlin.coroutines.Continuation;

import com.galridex.reader.feature_home.model.BookmarkSuggestionResponse;
import com.galridex.reader.feature_home.model.SearchSuggestionApiResponseItem;
import com.galridex.reader.retrofit.ErrorDetails;
import com.galridex.reader.retrofit.NetworkResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface HomeApiInterface {

    /**
     * The orgId argument fills the {orgId} path segment, and every entry in the query map is sent
     * as a query parameter.
     */
    @GET("bs/organizations/{orgId}/suggest")
    Object getOrgSuggestions(
            @Path("orgId") String orgId,
            @QueryMap Map<String, String> query,
            Continuation<? super NetworkResponse<? extends List<SearchSuggestionApiResponseItem>, ErrorDetails>> continuation
    );

    @GET("assessments/suggestions/quizlivetest")
    Object getBookmarkSuggestions(
            @QueryMap Map<String, String> queryParams,
            Continuation<? super NetworkResponse<BookmarkSuggestionResponse, ErrorDetails>> continuation
    );

    @GET("organizations/suggestions")
    Object getAffiliateSuggestions(
            @QueryMap Map<String, String> queryParams,
            Continuation<? super NetworkResponse<? extends List<String>, ErrorDetails>> continuation
    );
}
