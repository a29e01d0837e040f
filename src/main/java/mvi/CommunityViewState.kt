/*
 * Holds what CommunityViewModel publishes, which is a loading, success or error state for either
 * bookmarks or messages, with the other left null.
 */
package mvi

import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.MessageBookMarkMessageResponse
import com.galridex.reader.community.MessageMainResponse

/** One page of results: bookmarks, or messages (search and mentions). */
data class CommunityViewState(
    val bookmarkState: BookmarkMessagesState? = null,
    val messagesState: MessagesState? = null
)

/**
 * Success may carry a null body, and Error keeps the failed ApiError response itself.
 */
sealed class BookmarkMessagesState {
    object Loading : BookmarkMessagesState()
    data class Success(val data: MessageBookMarkMessageResponse?) : BookmarkMessagesState()
    data class Error(val error: NetworkResponse.ApiError?) : BookmarkMessagesState()
}

sealed class MessagesState {
    object Loading : MessagesState()
    data class Success(val data: MessageMainResponse?) : MessagesState()
    data class Error(val error: NetworkResponse.ApiError?) : MessagesState()
}
