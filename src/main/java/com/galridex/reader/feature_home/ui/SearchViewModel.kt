package com.galridex.reader.feature_home.ui

import search.SearchResult
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridex.reader.feature_home.data.SearchRepository
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.retrofit.NetworkResponse
import participant.ParticipantMetadata
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds one suggestion state shared by three sources. Each request replaces whatever the previous
 * one published.
 */
class SearchViewModel(private val searchRepository: SearchRepository) : ViewModel() {

    // Backing property to avoid state updates from other classes
    private val _searchSuggestionState = MutableStateFlow<ParticipantMetadata>(ParticipantMetadata.TextFieldStateFocused)

    val searchSuggestionState: StateFlow<ParticipantMetadata> = _searchSuggestionState

    fun getAffiliateSuggestions(queryMap: Map<String, String>) {

        // Set before launching so observers see loading at once, before any response arrives.
        _searchSuggestionState.value = ParticipantMetadata.TextFieldStateLoading

        // Earlier requests are not cancelled, so overlapping calls publish in completion order and
        // the last to finish wins.
        viewModelScope.launch {

            when (val result = searchRepository.getAffiliateSuggestions(queryMap)) {
                is NetworkResponse.SuccessResponse -> {
                    // A null body becomes an empty list, so success always carries a list,
                    // possibly empty.
                    _searchSuggestionState.value = ParticipantMetadata.TextFieldStateError((result.body ?: listOf()).map {
                        SearchResult(displayName = it)
                    })
                }
                is NetworkResponse.ApiErrorResponse -> {
                    // The whole failed response is wrapped in ErrorDetails and published as
                    // TextFieldStateDefault.
                    _searchSuggestionState.value = ParticipantMetadata.TextFieldStateDefault(ErrorDetails(result))
                }

            }
        }
    }

    fun getBookmarkSuggestions(queryMap: Map<String, String>) {

        _searchSuggestionState.value = ParticipantMetadata.TextFieldStateLoading

        viewModelScope.launch {

            when (val result = searchRepository.getBookmarkSuggestions(queryMap)) {
                is NetworkResponse.SuccessResponse -> {
                    _searchSuggestionState.value = ParticipantMetadata.TextFieldStateError((result.body?.data ?: listOf()).map {
                        // The resource title is shown, while the entry's own id, not the
                        // resource's, becomes resourceId.
                        SearchResult(displayName = it.resource.title, resourceId = it.id)
                    })
                }
                is NetworkResponse.ApiErrorResponse -> {
                    _searchSuggestionState.value = ParticipantMetadata.TextFieldStateDefault(ErrorDetails(result))
                }
            }
        }
    }

    fun getSuggestions(orgId: String, queryMap: Map<String, String>, drawable: Drawable) {

        _searchSuggestionState.value = ParticipantMetadata.TextFieldStateLoading

        viewModelScope.launch {

            when (val result = searchRepository.getOrgSuggestions(orgId, queryMap)) {
                is NetworkResponse.SuccessResponse -> {
                    _searchSuggestionState.value = ParticipantMetadata.TextFieldStateError((result.body ?: listOf()).map {
                        // Every suggestion shows its id as its name and shares the same drawable
                        // instance.
                        SearchResult(displayName = it.id, icon = drawable)
                    })

                }
                is NetworkResponse.ApiErrorResponse -> {
                    _searchSuggestionState.value = ParticipantMetadata.TextFieldStateDefault(ErrorDetails(result))
                }

            }
        }
    }
}
