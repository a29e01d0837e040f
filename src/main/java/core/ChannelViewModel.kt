/*
 * Turns each ChannelEvent into one community API call in viewModelScope and publishes the outcome
 * as a fresh ChannelViewState with only the matching slot set. Load fills pinnedState, member
 * search and listing fill loadState, files fill recentFilesResult, and reasons and both reports
 * fill reportState. It also subscribes on the default EventBus to pin and unpin models, and passes
 * their message ids to the screen through two state flows of one-shot Event values. Registering in
 * init and unregistering in onCleared tie the bus subscription to the view model's life.
 */
package core

import android.app.Application
import androidx.lifecycle.viewModelScope
import api2.ApiClient
import com.community.retrofit.ApiError
import com.community.retrofit.ApiInterface
import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.Member
import com.galridex.reader.community.MembersResponse
import com.galridex.reader.community.MessagePinResponse
import com.galridex.reader.community.PinMessageModel
import com.galridex.reader.community.RecentFilesMainResponse
import com.galridex.reader.community.UGCResponseModel
import com.galridex.reader.community.UnPinMessageModel
import common.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The community screens' shared view model: members, files, pins and reports of a channel from
 * the community API, and pins and unpins arriving on the socket.
 */
class ChannelViewModel(application: Application) :
    BaseViewModel<ChannelViewState, ChannelEvent>(application) {

    /**
     * Built from the shared client factory on first use, then reused for every request of this
     * view model.
     */
    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }

    /**
     * Both start null, so collectors get nothing until the socket sends an id. Each id is wrapped
     * in a new Event, and Event has no equality of its own, so pinning the same id twice still
     * changes the flow's value.
     */
    private val pinned = MutableStateFlow<Event<String>?>(null)
    private val unpinned = MutableStateFlow<Event<String>?>(null)

    /** Ids of messages pinned since the screen started. */
    val messageIdFlow: StateFlow<Event<String>?> = pinned

    /** Ids of messages unpinned since the screen started. */
    val unpinFlow: StateFlow<Event<String>?> = unpinned

    init {
        // The default bus keeps a reference to each registered subscriber, so this must stay
        // paired with the unregister in onCleared.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagePinned(event: PinMessageModel) {
        // A model without a message id is ignored, and the flow keeps its previous value.
        event.messageUuid?.let { pinned.value = Event(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageUnpinned(event: UnPinMessageModel) {
        event.messageUuid?.let { unpinned.value = Event(it) }
    }

    /**
     * Each event gets its own coroutine, so events sent close together interleave at their network
     * calls, and the last one to finish sets the state the screen is left with.
     */
    override fun processEvent(event: ChannelEvent) {
        viewModelScope.launch {
            when (event) {
                is ChannelEvent.Load -> {
                    // Every assignment replaces the whole state, so Loading here also clears any
                    // member, file or report result from an earlier event.
                    viewState.value = ChannelViewState(pinnedState = PinnedState.Loading)
                    val response = api.getChannelPins(event.entityUuid, event.channelUuid, event.offset)
                    viewState.value = ChannelViewState(pinnedState = when (response) {
                        is NetworkResponse.Success -> PinnedState.Success(response.body as MessagePinResponse)
                        is NetworkResponse.ApiError -> PinnedState.Error(ApiError().apply {
                            // Only the response code and the error body's message are carried
                            // over; a missing body leaves message null.
                            code = response.code
                            message = response.body?.message
                        })
                    })
                }

                is ChannelEvent.LoadReasons -> report {
                    api.getUGCReasons(event.contentReportType)
                }

                is ChannelEvent.ReportMessage -> report {
                    api.reportMessage(event.entityUuid, event.channelUuid, event.messageUuid, event.body)
                }

                is ChannelEvent.ReportUser -> report {
                    api.reportUser(event.entityUuid, event.channelUuid, event.body)
                }

                is ChannelEvent.SearchMembers -> {
                    viewState.value = ChannelViewState(loadState = SuggestionsState.Pending)
                    val response = api.getMentions(event.entityUuid, event.channelUuid, event.query)
                    @Suppress("UNCHECKED_CAST")
                    val members = (response as? NetworkResponse.Success)?.body as List<Member>?
                    viewState.value = ChannelViewState(
                        loadState = if (members == null) SuggestionsState.Empty
                        else SuggestionsState.Loaded(members.toMutableList())
                    )
                }

                is ChannelEvent.LoadMembers -> {
                    // Unlike search, no Pending state is published first, and the last two
                    // arguments are always null.
                    val response = api.getChannelMembers(event.entityUuid, event.channelUuid, null, null)
                    val members = ((response as? NetworkResponse.Success)?.body as MembersResponse?)?.members
                    // Entries with no member are dropped: three entries where one member is null
                    // give Loaded with two members.
                    viewState.value = ChannelViewState(
                        loadState = if (members == null) SuggestionsState.Empty
                        else SuggestionsState.Loaded(members.mapNotNull { it.member }.toMutableList())
                    )
                }

                is ChannelEvent.LoadFiles -> {
                    viewState.value = ChannelViewState(recentFilesResult = RecentFilesResult.Loading)
                    val response = api.getAllFiles(event.channelUuid)
                    viewState.value = ChannelViewState(recentFilesResult = when (response) {
                        is NetworkResponse.Success -> RecentFilesResult.Success(response.body as RecentFilesMainResponse?)
                        is NetworkResponse.ApiError -> RecentFilesResult.Error(response)
                    })
                }
            }
        }
    }

    /**
     * Shared by the three report events. Idle is published before the call suspends, and the
     * answer then replaces it, so each report starts again from Idle.
     */
    private suspend fun report(request: suspend () -> NetworkResponse<UGCResponseModel, ApiError>) {
        viewState.value = ChannelViewState(reportState = ReportResultState.Idle)
        viewState.value = ChannelViewState(reportState = when (val response = request()) {
            is NetworkResponse.Success -> ReportResultState.Success(response.body as UGCResponseModel?)
            is NetworkResponse.ApiError -> ReportResultState.Error(response)
        })
    }
}
