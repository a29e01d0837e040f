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
class MentionSearchViewModel(application: Application) :
    BaseViewModel<OnboardingViewState, RecentFilesEvent>(application) {

    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }

    private val pinned = MutableStateFlow<Event<String>?>(null)
    private val unpinned = MutableStateFlow<Event<String>?>(null)

    /** Ids of messages pinned since the screen started. */
    val messageIdFlow: StateFlow<Event<String>?> = pinned

    /** Ids of messages unpinned since the screen started. */
    val unpinFlow: StateFlow<Event<String>?> = unpinned

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagePinned(event: PinMessageModel) {
        event.messageUuid?.let { pinned.value = Event(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageUnpinned(event: UnPinMessageModel) {
        event.messageUuid?.let { unpinned.value = Event(it) }
    }

    override fun processEvent(event: RecentFilesEvent) {
        viewModelScope.launch {
            when (event) {
                is RecentFilesEvent.Load -> {
                    viewState.value = OnboardingViewState(pinnedState = PinnedState.Loading)
                    val response = api.getChannelPins(event.entityUuid, event.channelUuid, event.offset)
                    viewState.value = OnboardingViewState(pinnedState = when (response) {
                        is NetworkResponse.Success -> PinnedState.Success(response.body as MessagePinResponse)
                        is NetworkResponse.ApiError -> PinnedState.Error(ApiError().apply {
                            code = response.code
                            message = response.body?.message
                        })
                    })
                }

                is RecentFilesEvent.LoadReasons -> report {
                    api.getUGCReasons(event.contentReportType)
                }

                is RecentFilesEvent.ReportMessage -> report {
                    api.reportMessage(event.entityUuid, event.channelUuid, event.messageUuid, event.body)
                }

                is RecentFilesEvent.ReportUser -> report {
                    api.reportUser(event.entityUuid, event.channelUuid, event.body)
                }

                is RecentFilesEvent.SearchMembers -> {
                    viewState.value = OnboardingViewState(loadState = SuggestionsState.Pending)
                    val response = api.getMentions(event.entityUuid, event.channelUuid, event.query)
                    @Suppress("UNCHECKED_CAST")
                    val members = (response as? NetworkResponse.Success)?.body as List<Member>?
                    viewState.value = OnboardingViewState(
                        loadState = if (members == null) SuggestionsState.Empty
                        else SuggestionsState.Loaded(members.toMutableList())
                    )
                }

                is RecentFilesEvent.LoadMembers -> {
                    val response = api.getChannelMembers(event.entityUuid, event.channelUuid, null, null)
                    val members = ((response as? NetworkResponse.Success)?.body as MembersResponse?)?.members
                    viewState.value = OnboardingViewState(
                        loadState = if (members == null) SuggestionsState.Empty
                        else SuggestionsState.Loaded(members.mapNotNull { it.member }.toMutableList())
                    )
                }

                is RecentFilesEvent.LoadFiles -> {
                    viewState.value = OnboardingViewState(recentFilesResult = RecentFilesResult.Loading)
                    val response = api.getAllFiles(event.channelUuid)
                    viewState.value = OnboardingViewState(recentFilesResult = when (response) {
                        is NetworkResponse.Success -> RecentFilesResult.Success(response.body as RecentFilesMainResponse?)
                        is NetworkResponse.ApiError -> RecentFilesResult.Error(response)
                    })
                }
            }
        }
    }

    private suspend fun report(request: suspend () -> NetworkResponse<UGCResponseModel, ApiError>) {
        viewState.value = OnboardingViewState(reportState = ReportResultState.Idle)
        viewState.value = OnboardingViewState(reportState = when (val response = request()) {
            is NetworkResponse.Success -> ReportResultState.Success(response.body as UGCResponseModel?)
            is NetworkResponse.ApiError -> ReportResultState.Error(response)
        })
    }
}
