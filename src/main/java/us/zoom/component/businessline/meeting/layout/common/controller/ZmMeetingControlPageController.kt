/*
 * Maps the SDK's meeting state to whether the bars' page shows. Each state change becomes a
 * UiState that is true only for Ready, held as a StateFlow.
 */
package us.zoom.component.businessline.meeting.layout.common.controller

import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import us.zoom.component.businessline.meeting.api.enums.IZmMeetingState
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.MeetingSdk

/** Controller of the bars' page: the top bar and toolbar show once the meeting is joined. */
class ZmMeetingControlPageController(
    override val context: Context?,
    sdk: MeetingSdk,
) : ZmAbsComposePageController() {

    data class UiState(val showPageUI: Boolean)

    /**
     * The initial value reads the current state directly, so collectors get the right visibility
     * before the map emits. Sharing runs only while someone subscribes.
     */
    val uiStateFlow: StateFlow<UiState> = sdk.meetingState
        .map { UiState(it == IZmMeetingState.Ready) }
        .stateIn(MainScope(), SharingStarted.WhileSubscribed(), UiState(sdk.meetingState.value == IZmMeetingState.Ready))
}
