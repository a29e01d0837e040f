package com.galridex.reader.feature_home.ui

import com.galridex.reader.retrofit.ErrorDetails
import models.SearchResult

/**
 * The suggestion state that SearchViewModel publishes and SearchActivity shows. Not sealed: the
 * screen handles the three answers and lets Idle pass.
 */
abstract class SearchResponse {
    /** Before any request. */
    object Idle : SearchResponse()

    object Loading : SearchResponse()

    class Success(val data: List<SearchResult>) : SearchResponse()

    class Error(val error: ErrorDetails) : SearchResponse() {
        val message: String? get() = error.message
    }
}
