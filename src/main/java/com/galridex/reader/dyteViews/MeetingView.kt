package com.galridex.reader.dyteViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.host.ParticipantEventListener
import app.host.RoomHostSession
import app.participant.RealtimeKitMeeting
import app.uikit.ChatRegistry
import app.polls.PollsFragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.LivePollViewModel
import com.galridex.reader.fragments.PollFragment
import com.mireto.realtimekit.ui.view.participanttile.RtkParticipantTileView

/**
 * The body of the active-speaker meeting screen: the tile of whoever speaks now, and one side
 * panel over it, either the chat or the meeting's polls. The panels are fragments of the screen's
 * fragment manager, shown in this view's panel container.
 */
class MeetingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var chatPanelOpen = false
        private set
    var pollsPanelOpen = false
        private set

    private val speakerTile = RtkParticipantTileView(context)
    private val panelContainer = FrameLayout(context).apply { id = View.generateViewId() }
    private var meeting: RealtimeKitMeeting? = null

    private val participantListener = object : ParticipantEventListener {
        override fun onActiveParticipantsChanged(active: List<RoomHostSession>) {
            post { showActiveSpeaker() }
        }

        override fun onParticipantUpdated(participant: RoomHostSession) {
            post { showActiveSpeaker() }
        }
    }

    init {
        addView(speakerTile, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(panelContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The meeting of the running screen is the one the host activity put in ChatRegistry.
        val meeting = ChatRegistry.meeting
        this.meeting = meeting
        meeting.addParticipantsEventListener(participantListener)
        showActiveSpeaker()
    }

    override fun onDetachedFromWindow() {
        meeting?.removeParticipantsEventListener(participantListener)
        meeting = null
        super.onDetachedFromWindow()
    }

    /** The active speaker, else the first one on stage, else the local participant. */
    private fun showActiveSpeaker() {
        val meeting = meeting ?: return
        val room = meeting.meetingRoomService
        speakerTile.bindParticipant(
            room.selfParticipant ?: room.activeParticipants.firstOrNull() ?: meeting.selfService
        )
    }

    /**
     * Opens the chat panel, or closes it when it is open. The class chat (group or private) is
     * used when [graphyChatEnabled] and the meeting is not a group call; otherwise the meeting's
     * own chat.
     */
    fun openChatPanel(
        fragmentManager: FragmentManager,
        isPrivateChat: Boolean,
        graphyChatEnabled: Boolean,
        groupCall: Boolean
    ) {
        if (chatPanelOpen) {
            closePanel(fragmentManager)
            return
        }
        val mode = when {
            !graphyChatEnabled || groupCall -> MeetingChatPanelFragment.MODE_MEETING
            isPrivateChat -> MeetingChatPanelFragment.MODE_PRIVATE
            else -> MeetingChatPanelFragment.MODE_GROUP
        }
        showPanel(fragmentManager, MeetingChatPanelFragment.newInstance(mode))
        chatPanelOpen = true
    }

    /**
     * Opens the poll panel, or closes it when it is open. [autoOpen] (a poll just came in) only
     * opens it.
     */
    fun openPollsPanel(fragmentManager: FragmentManager, autoOpen: Boolean) {
        if (pollsPanelOpen) {
            if (!autoOpen) closePanel(fragmentManager)
            return
        }
        // A poll of the live class (from the class's socket, in the activity's LivePollViewModel)
        // shows on the class's poll card; otherwise the meeting's own polls show.
        val activity = FragmentManager.findFragment<Fragment>(this).requireActivity()
        val livePoll = ViewModelProvider(activity)[LivePollViewModel::class.java].pollDetail.value
        val panel = if (livePoll != null) PollFragment() else PollsFragment()
        showPanel(fragmentManager, panel)
        pollsPanelOpen = true
        // The panel's close button exists once the commit has run and the view is made.
        post { if (panel is PollsFragment && panel.view != null) panel.setCloseClickListener { closePollsPanel(fragmentManager) } }
    }

    fun closePollsPanel(fragmentManager: FragmentManager) {
        if (pollsPanelOpen) closePanel(fragmentManager)
    }

    private fun showPanel(fragmentManager: FragmentManager, panel: Fragment) {
        chatPanelOpen = false
        pollsPanelOpen = false
        fragmentManager.beginTransaction().replace(panelContainer.id, panel, PANEL_TAG).commitAllowingStateLoss()
    }

    private fun closePanel(fragmentManager: FragmentManager) {
        fragmentManager.findFragmentByTag(PANEL_TAG)?.let {
            fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        chatPanelOpen = false
        pollsPanelOpen = false
    }

    private companion object {
        const val PANEL_TAG = "meeting_panel"
    }
}
