package uikit

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.mireto.realtimekit.ui.screens.RtkMeetingActivity

import app.meeting.config.AuthConfig
import app.participant.RealtimeKitMeeting
import app.uikit.ChatRegistry
import app.uikit.ThemeProvider
import tokens.DesignTokens

/**
 * The UI kit of one meeting: the meeting, the info it is initialised with, the notification
 * switches and the design tokens. It also keeps what the options sheet has already shown, so its
 * chat, polls and participants badges mark only what came in since. Building it puts it in
 * [ChatRegistry], where the screens read it.
 */
class UiKitManager(
    val meeting: RealtimeKitMeeting,
    val rtkMeetingInfo: AuthConfig?,
    val config: UiKitConfig = UiKitConfig(),
) {
    init {
        ChatRegistry.uiKitManager = this
    }

    val designTokens: DesignTokens get() = ThemeProvider.designTokens

    /** The meeting, as the participant list's rows name it. */
    val session: RealtimeKitMeeting get() = meeting

    /** Opens the kit's meeting screen, which initialises the meeting with [rtkMeetingInfo] and shows its setup screen. */
    fun startMeeting(context: Context) {
        val intent = Intent(context, RtkMeetingActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Extras the meeting screen hands its pause, resume and destroy to. */
    val items = ArrayList<Any>()

    private var chatSeen = 0
    private var pollsSeen = 0
    private var participantsSeen = 0

    private fun chatCount() = meeting.chatService.getRecentMessages().size

    private fun pollCount() = meeting.pollsService.getPolls().size

    /** Waiting-room entries and stage requests, the two things a host acts on in the sheet. */
    private fun participantCount() =
        meeting.meetingRoomService.waitlist.size + meeting.stageService.accessRequests.size

    fun markChatRead() {
        chatSeen = chatCount()
    }

    fun hasUnreadChat(): Boolean = chatCount() > chatSeen

    fun markPollsSeen() {
        pollsSeen = pollCount()
    }

    fun onPollSheetClosed() = markPollsSeen()

    fun hasUnreadPolls(): Boolean = pollCount() > pollsSeen

    fun onParticipantSheetClosed() {
        participantsSeen = participantCount()
    }

    fun hasUnreadParticipants(): Boolean = participantCount() > participantsSeen
}
