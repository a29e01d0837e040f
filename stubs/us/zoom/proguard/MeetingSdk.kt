// Stand-in for the native meeting SDK (the conference core that joins, sends audio/video and
// reactions, and ends meetings), which is not rebuilt. It keeps the state that the meeting pages
// show and change: the meeting joined, the self user's role, mute and video, the layout mode, the
// reactions sent, the raised hand and the participants' video streams.
package us.zoom.proguard

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.api.enums.IZmMeetingState

class MeetingSdk(
    private val meeting: Meeting,
    selfIsHost: Boolean,
) {
    /** A meeting as the server knows it: its topic, passcode (null for none) and the others in it. */
    data class Meeting(val topic: String, val passcode: String?, val participants: List<String>)

    private val state = MutableStateFlow(IZmMeetingState.Idle)
    private val host = MutableStateFlow(selfIsHost)
    private val muted = MutableStateFlow(true)
    private val videoOn = MutableStateFlow(false)
    private val layout = MutableStateFlow(IRootPageLayout.Speaker)
    private val handRaised = MutableStateFlow(false)
    private val feedback = MutableStateFlow<String?>(null)
    private val streams = MutableStateFlow<List<String>>(emptyList())
    private val sent = mutableListOf<String>()
    private val nameRequests = MutableSharedFlow<RequestNamePwdParam>(replay = 1)
    private var selfName = ""

    val meetingState: StateFlow<IZmMeetingState> = state.asStateFlow()
    val audioMuted: StateFlow<Boolean> = muted.asStateFlow()
    val videoStarted: StateFlow<Boolean> = videoOn.asStateFlow()
    val layoutMode: StateFlow<IRootPageLayout> = layout.asStateFlow()
    val handUp: StateFlow<Boolean> = handRaised.asStateFlow()
    val nonverbalFeedback: StateFlow<String?> = feedback.asStateFlow()
    val videoStreams: StateFlow<List<String>> = streams.asStateFlow()

    /** Asks for a display name and passcode whenever a join can't go on without them. */
    val namePasscodeRequests: SharedFlow<RequestNamePwdParam> = nameRequests.asSharedFlow()

    fun topic(): String = meeting.topic
    fun isHost(): Boolean = host.value
    fun selfName(): String = selfName
    fun reactionsSent(): List<String> = sent.toList()

    /** Joins under name; without a name, or with the passcode missing, it waits for them. */
    fun join(name: String, passcode: String?) {
        state.value = IZmMeetingState.Preparing
        selfName = name
        if (name.isEmpty() || (meeting.passcode != null && passcode == null)) {
            nameRequests.tryEmit(RequestNamePwdParam(meeting.passcode != null, name.isEmpty(), false, name))
        } else {
            submitNamePasscode(passcode.orEmpty(), name)
        }
    }

    /** A wrong passcode asks again, flagged wrong; the right one joins. */
    fun submitNamePasscode(passcode: String, name: String) {
        if (meeting.passcode != null && passcode != meeting.passcode) {
            nameRequests.tryEmit(RequestNamePwdParam(true, name.isEmpty(), true, name))
            return
        }
        selfName = name
        streams.value = listOf(name) + meeting.participants
        state.value = IZmMeetingState.Ready
    }

    fun setAudioMuted(mute: Boolean) = muted.update { mute }
    fun setVideoStarted(start: Boolean) = videoOn.update { start }
    fun setLayoutMode(mode: IRootPageLayout) = layout.update { mode }
    fun setHandRaised(raised: Boolean) = handRaised.update { raised }

    /** Sends one reaction to everyone. */
    fun sendReaction(emoji: String) {
        sent += emoji
    }

    /** Sets the nonverbal feedback; the same feedback twice takes it back. */
    fun sendFeedback(kind: String) = feedback.update { if (it == kind) null else kind }

    /** Only the host ends the meeting for everyone; it returns whether it did. */
    fun endMeeting(): Boolean {
        if (!host.value) return false
        leave()
        return true
    }

    fun leave() {
        state.value = IZmMeetingState.Leaving
        streams.value = emptyList()
        state.value = IZmMeetingState.Leaved
    }
}
