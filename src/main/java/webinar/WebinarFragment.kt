package webinar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.host.ParticipantEventListener
import app.host.RoomHostSession
import app.participant.RealtimeKitMeeting
import app.uikit.ChatRegistry
import app.uikit.ThemeProvider
import com.galridex.reader.R.id as ViewIds
import com.galridex.reader.R.layout as LayoutIds
import com.mireto.realtimekit.ui.view.RtkMeetingTitleView
import com.mireto.realtimekit.ui.view.controlbars.RtkWebinarControlBarView
import app.meeting.MeetingOptionsSheet
import com.mireto.realtimekit.ui.view.participanttile.RtkParticipantTileView

/**
 * The UI kit's in-meeting screen for a webinar or group call: the meeting title, one tile for the
 * local user and one for each joined participant, and the webinar control bar.
 */
class WebinarFragment : Fragment() {
    private lateinit var meeting: RealtimeKitMeeting
    private lateinit var tiles: LinearLayout

    private val participantListener = object : ParticipantEventListener {
        override fun onActiveParticipantsChanged(active: List<RoomHostSession>) {
            showTiles(active)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.fragment_webinar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        meeting = ChatRegistry.meeting
        val tokens = ThemeProvider.designTokens
        view.setBackgroundColor(tokens.colors.background.primary)
        tiles = view.findViewById(ViewIds.webinar_tiles)
        view.findViewById<RtkMeetingTitleView>(ViewIds.webinar_title).apply {
            applyDesignTokens(tokens)
            bindMeeting(meeting)
        }
        // The webinar control bar: mic and camera (in a webinar only on stage), the stage toggle,
        // "more" and leave, which asks for confirmation.
        val controlBar = view.findViewById<RtkWebinarControlBarView>(ViewIds.webinar_controlbar)
        controlBar.applyDesignTokens(tokens)
        controlBar.attachMeeting(meeting)
        // "More" opens the meeting's options: participants, polls, chat, plugins, settings.
        controlBar.moreToggleButton?.apply {
            bindMeeting(meeting)
            setOnClickListener { MeetingOptionsSheet().show(childFragmentManager, "RtkMeetingOptions") }
        }
        meeting.addParticipantsEventListener(participantListener)
        showTiles(meeting.meetingRoomService.activeParticipants)
    }

    override fun onDestroyView() {
        meeting.removeParticipantsEventListener(participantListener)
        super.onDestroyView()
    }

    /** The local user's tile first, then the joined participants in the order the room lists them. */
    private fun showTiles(active: List<RoomHostSession>) {
        tiles.removeAllViews()
        (listOf(meeting.selfService) + active).forEach { participant ->
            val tile = RtkParticipantTileView(requireContext())
            tile.applyDesignTokens(ThemeProvider.designTokens)
            tiles.addView(tile, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            tile.bindParticipant(participant)
        }
    }
}
