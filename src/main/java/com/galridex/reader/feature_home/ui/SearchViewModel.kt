/*
 * Fetches search suggestions from one of three repository sources and exposes the latest outcome
 * as a single StateFlow that moves from Idle through Loading to Success or Error. All three fetch
 * methods write to the same state and share one job slot, so whichever method was called last
 * decides what the UI sees. Each call first publishes Loading, then cancels the previous request,
 * then launches the new one in viewModelScope, where the repository response is mapped to a list
 * of SearchResult or wrapped in ErrorDetails.
 */
package com.galridex.reader.feature_home.ui

import models.SearchResult
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridex.reader.feature_home.data.SearchRepository
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchViewModel(private val searchRepository: SearchRepository) : ViewModel() {

    // Backing property to avoid state updates from other classes
    private val _searchSuggestionState = MutableStateFlow<SearchResponse>(SearchResponse.Idle)

    /**
     * Read-only view of the backing flow; collectors get the current value at once, starting with
     * Idle.
     */
    val searchSuggestionState: StateFlow<SearchResponse> = _searchSuggestionState

    /**
     * Shared by all three fetch methods, so a bookmark search cancels a pending affiliate or
     * organisation search too.
     */
    private var suggestionJob: Job? = null

    fun getAffiliateSuggestions(queryMap: Map<String, String>) {

        // Set synchronously, before the launch, so collectors see Loading immediately.
        _searchSuggestionState.value = SearchResponse.Loading

        // Any earlier request is cancelled, so only the most recent call publishes its result.
        suggestionJob?.cancel()
        suggestionJob = viewModelScope.launch {

            when (val result = searchRepository.getAffiliateSuggestions(queryMap)) {
                is NetworkResponse.SuccessResponse -> {
                    // A null body becomes an empty list, giving Success with zero items rather
                    // than Error; each returned string becomes a title.
                    _searchSuggestionState.value = SearchResponse.Success((result.body ?: listOf()).map {
                        SearchResult(title = it)
                    })
                }
                is NetworkResponse.ApiErrorResponse -> {
                    // The failed response is wrapped as-is in ErrorDetails for the UI to read.
                    _searchSuggestionState.value = SearchResponse.Error(ErrorDetails(result))
                }

            }
        }
    }

    fun getBookmarkSuggestions(queryMap: Map<String, String>) {

        _searchSuggestionState.value = SearchResponse.Loading

        suggestionJob?.cancel()
        suggestionJob = viewModelScope.launch {

            when (val result = searchRepository.getBookmarkSuggestions(queryMap)) {
                is NetworkResponse.SuccessResponse -> {
                    // The suggestions sit in the body's data list; the title comes from the nested
                    // resource and the item id is carried along.
                    _searchSuggestionState.value = SearchResponse.Success((result.body?.data ?: listOf()).map {
                        SearchResult(title = it.resource.title, id = it.id)
                    })
                }
                is NetworkResponse.ApiErrorResponse -> {
                    _searchSuggestionState.value = SearchResponse.Error(ErrorDetails(result))
                }
            }
        }
    }

    fun getSuggestions(orgId: String, queryMap: Map<String, String>, drawable: Drawable) {

        _searchSuggestionState.value = SearchResponse.Loading

        suggestionJob?.cancel()
        suggestionJob = viewModelScope.launch {

            when (val result = searchRepository.getOrgSuggestions(orgId, queryMap)) {
                is NetworkResponse.SuccessResponse -> {
                    _searchSuggestionState.value = SearchResponse.Success((result.body ?: listOf()).map {
                        // Each item's id is shown as the title, and every result gets the same
                        // drawable passed in by the caller.
                        SearchResult(title = it.id, icon = drawable)
                    })

                }
                is NetworkResponse.ApiErrorResponse -> {
                    _searchSuggestionState.value = SearchResponse.Error(ErrorDetails(result))
                }

            }
        }
    }
}
