package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import us.zoom.component.businessline.meeting.api.enums.IZmMeetingState
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.videomeetings.R

/**
 * Controller of the meeting's tip page: while the meeting is still being prepared the tip reads
 * "connecting"; in every other state no tip shows.
 */
class MeetingPageController(
    override val context: Context?,
    meetingState: StateFlow<IZmMeetingState>,
    scope: CoroutineScope = MainScope(),
) : ZmAbsComposePageController() {

    /** The tip shown: a string resource id, or null for none. */
    data class MeetingTipState(private val messageId: Int?) {
        fun messageId(): Int? = messageId
    }

    private val tipFlow: StateFlow<MeetingTipState> = meetingState
        .map { tipFor(it) }
        .stateIn(scope, SharingStarted.WhileSubscribed(), tipFor(meetingState.value))

    fun meetingTipFlow(): StateFlow<MeetingTipState> = tipFlow

    private fun tipFor(state: IZmMeetingState): MeetingTipState = when (state) {
        IZmMeetingState.Preparing, IZmMeetingState.Prepared -> MeetingTipState(R.string.zm_msg_connecting)
        else -> MeetingTipState(null)
    }
}
