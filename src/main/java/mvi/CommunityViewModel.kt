/*
 * Turns each CommunityIntent into CommunityViewState updates by calling the community API in the
 * view model's scope. Search and mentions share one path, messages, which publishes Loading and
 * then the result. Bookmarks take the same two steps with their own state. Member lookups only
 * feed the suggestions flow and never touch the view state. The typed query is kept beside them as
 * a state flow.
 */
package mvi

import android.app.Application
import androidx.lifecycle.viewModelScope
import api2.ApiClient
import com.community.retrofit.ApiInterface
import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.Member
import com.galridex.reader.community.MessageBookMarkMessageResponse
import com.galridex.reader.community.MessageMainResponse
import common.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Message search, the user's mentions and bookmarks from the community API, and the typed query
 * with its member suggestions for "from:@name" searches.
 */
class CommunityViewModel(application: Application) : BaseViewModel<CommunityViewState, CommunityIntent>(application) {

    /**
     * Created on first use, so the client is built only when the first intent runs.
     */
    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }
    private val query = MutableStateFlow("")
    private val suggestions = MutableStateFlow<List<Member>>(emptyList())

    /**
     * Handed out as read-only StateFlow, so only this class writes the query and the suggestions.
     */
    fun searchQuery(): StateFlow<String> = query

    fun mentionSuggestions(): StateFlow<List<Member>> = suggestions

    fun updateSearchQuery(text: String) {
        query.value = text
    }

    fun clearSuggestions() {
        suggestions.value = emptyList()
    }

    fun dispatch(intent: CommunityIntent) = processEvent(intent)

    /**
     * Each intent runs in its own coroutine, so two quick searches run side by side and whichever
     * answers last sets the view state.
     */
    override fun processEvent(event: CommunityIntent) {
        viewModelScope.launch {
            when (event) {
                is CommunityIntent.SearchMessages -> messages {
                    // Asks for 20 messages per call; event.user narrows the search to one member
                    // and stays null when no "from:@" target was picked.
                    api.getSearchMessages(event.entityUid, event.channelUid, event.createdAt, event.searchText, 20, null, event.user)
                }

                is CommunityIntent.FetchMentions -> messages { api.getMentionsMessages(event.createdAt, 20, null) }

                is CommunityIntent.FetchBookmarks -> {
                    // Each assignment builds a whole new state, so Loading here also clears any
                    // messagesState shown before, and the same holds the other way in messages.
                    viewState.value = CommunityViewState(bookmarkState = BookmarkMessagesState.Loading)
                    viewState.value = CommunityViewState(bookmarkState = when (val response = api.getChannelBookmarks(event.createdAt)) {
                        is NetworkResponse.Success -> BookmarkMessagesState.Success(response.body as MessageBookMarkMessageResponse?)
                        is NetworkResponse.ApiError -> BookmarkMessagesState.Error(response)
                    })
                }

                is CommunityIntent.FetchMembers -> {
                    val response = api.getMentions(event.entityUid, event.channelUid, event.username)
                    // Anything but a success, or a success with a null body, leaves an empty
                    // suggestion list instead of the old one.
                    @Suppress("UNCHECKED_CAST")
                    suggestions.value = ((response as? NetworkResponse.Success)?.body as List<Member>?).orEmpty()
                }
            }
        }
    }

    private suspend fun messages(request: suspend () -> NetworkResponse<MessageMainResponse, *>) {
        viewState.value = CommunityViewState(messagesState = MessagesState.Loading)
        viewState.value = CommunityViewState(messagesState = when (val response = request()) {
            is NetworkResponse.Success -> MessagesState.Success(response.body as MessageMainResponse?)
            is NetworkResponse.ApiError -> MessagesState.Error(response)
        })
    }
}
