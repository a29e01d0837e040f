package core

import com.community.retrofit.ApiError
import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.Member
import com.galridex.reader.community.MessagePinResponse
import com.galridex.reader.community.RecentFilesMainResponse
import com.galridex.reader.community.UGCResponseModel

/** One state per answer of the view model; only the part that changed is set. */
data class ChannelViewState(
    val reportState: ReportResultState? = null,
    val loadState: SuggestionsState? = null,
    val recentFilesResult: RecentFilesResult? = null,
    val asyncEvent: AsyncEvent<Boolean>? = null,
    private val pinnedState: PinnedState? = null
) {
    fun result(): PinnedState? = pinnedState
}

sealed class ReportResultState {
    data class Success(val response: UGCResponseModel?) : ReportResultState()
    data class Error(val apiError: NetworkResponse.ApiError?) : ReportResultState()
    object Idle : ReportResultState()
}

sealed class SuggestionsState {
    object Pending : SuggestionsState()
    data class Loaded(val members: MutableList<Member>?) : SuggestionsState()
    object Empty : SuggestionsState()
}

sealed class RecentFilesResult {
    data class Success(val response: RecentFilesMainResponse?) : RecentFilesResult()
    object Loading : RecentFilesResult()
    data class Error(val apiError: NetworkResponse.ApiError?) : RecentFilesResult()
}

sealed class AsyncEvent<out T> {
    data class Success<T>(val value: T) : AsyncEvent<T>()
    object Loading : AsyncEvent<Nothing>()
    data class Error(val apiError: NetworkResponse.ApiError?) : AsyncEvent<Nothing>()
}

sealed class PinnedState {
    object Loading : PinnedState()
    data class Success(val value: MessagePinResponse) : PinnedState()
    data class Error(val value: ApiError) : PinnedState()
}

/** A value handed out once, such as the id of a message pinned on the socket: content is null after its first read. */
class Event<T>(private var value: T?) {
    val content: T? get() = value.also { value = null }
}
