/*
 * Shows the meeting's participants in a bottom sheet whose rows are rebuilt from the meeting's
 * current state. A rebuild happens each time the search text changes or a participant, waitlist or
 * stage event arrives. The three listeners are attached in onViewCreated and detached with the
 * view. Every change goes through refresh, which posts to the view and resubmits the whole row
 * list. Row callbacks open the host controls, or grant and deny stage access through the meeting's
 * stage service.
 */
package participantsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bralebex.AcceptAllItem
import app.bralebex.AcceptAllWaitlistedItem
import app.bralebex.BraleBexSheet
import app.bralebex.Deferred
import app.bralebex.LabelItem
import app.bralebex.ParticipantAdapter
import app.bralebex.ParticipantDetailItem
import app.bralebex.ParticipantRow
import app.bralebex.SearchItem
import app.bralebex.StageAccessRequestItem
import app.bralebex.WaitlistedRequestItem
import app.host.ParticipantEventListener
import app.host.RoomHostSession
import app.participant.Participant
import app.uikit.ChatRegistry
import app.uikit.ThemeProvider
import app.stage.StageListener
import app.waitlist.WaitlistListener
import com.galridex.reader.R.id as ViewIds
import com.galridex.reader.R.layout as LayoutIds
import com.galridex.reader.R.string as StringIds
import com.galridex.reader.R.style as ThemeStyles
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The meeting's participants in a bottom sheet: a search box, then, for a host who may let them in,
 * those who wait in the waiting room and those who ask to join the stage, then everyone in the
 * meeting. A participant's row opens the host controls ([BraleBexSheet]).
 */
class ParticipantsSheet : BottomSheetDialogFragment() {
    /**
     * Read once, on first use, from the shared registry.
     */
    private val meeting by lazy { ChatRegistry.meeting }
    private lateinit var adapter: ParticipantAdapter
    /**
     * Current search text; when it is empty every name matches, since any name contains the empty
     * string.
     */
    private var search = ""

    private val participantListener = object : ParticipantEventListener {
        override fun onParticipantAdded(participant: RoomHostSession) = refresh()

        override fun onParticipantRemoved(participant: RoomHostSession) = refresh()
    }

    private val waitlistListener = object : WaitlistListener {
        override fun onAdded(participant: RoomHostSession) = refresh()

        override fun onAccepted(participant: RoomHostSession) = refresh()

        override fun onRemoved(participant: RoomHostSession) = refresh()

        override fun onRejected(participant: RoomHostSession) = refresh()
    }

    private val stageListener = object : StageListener {
        override fun onAccessRequestsUpdated() = refresh()
    }

    /**
     * The style has to be set before the dialog is created, which happens after onCreate, so it
     * comes first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.fragment_rtk_participants, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(ThemeProvider.designTokens.colors.background.surface)
        view.findViewById<View>(ViewIds.header_button_close).setOnClickListener { dismiss() }
        val stage = meeting.stageService
        // Accept and reject pass a one-item list holding the row's userId, and livestream and
        // stage requests go through the same grant and deny calls.
        adapter = ParticipantAdapter(
            onBraleBexClicked = { BraleBexSheet.newInstance(it).show(childFragmentManager, "RtkParticipantHostControls") },
            onSearchTextChanged = { search = it; refresh() },
            onLivestreamRequestAcceptClicked = { stage.grantAccess(listOf(it.userId)) },
            onLivestreamRequestRejectClicked = { stage.denyAccess(listOf(it.userId)) },
            onStageAccessRequestAcceptClicked = { stage.grantAccess(listOf(it.userId)) },
            onStageAccessRequestRejectClicked = { stage.denyAccess(listOf(it.userId)) },
        )
        view.findViewById<RecyclerView>(ViewIds.participants_sheet_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // Each add here is paired with a remove in onDestroyView.
        meeting.addParticipantsEventListener(participantListener)
        meeting.addWaitlistEventListener(waitlistListener)
        meeting.addStageEventListener(stageListener)
        // Fills the list once, because the listeners report only later changes.
        refresh()
    }

    /**
     * Mirrors the three adds in onViewCreated, so a recreated view does not leave a second set
     * registered and events stop refreshing a view that is gone.
     */
    override fun onDestroyView() {
        meeting.removeParticipantsEventListener(participantListener)
        meeting.removeWaitlistEventListener(waitlistListener)
        meeting.removeStageEventListener(stageListener)
        super.onDestroyView()
    }

    /** Rebuilds the rows from the meeting's state, on the main thread. */
    private fun refresh() {
        // A null view, either not yet created or already destroyed, skips the refresh; the isAdded
        // check drops a post that runs after the sheet was detached.
        view?.post { if (isAdded) adapter.submitList(rows()) }
    }

    /**
     * Order: the search box, then the waitlist block, then the stage request block, then everyone
     * in the meeting, each block with its label and count.
     */
    private fun rows(): List<Deferred> {
        val self = meeting.selfService
        val host = self.permissions.host
        val rows = mutableListOf<Deferred>(SearchItem)
        val waiting = meeting.meetingRoomService.waitlist
        // Shown only to a host who may manage participants and only while someone waits; an empty
        // waitlist adds no label at all.
        if (host.canManageParticipants() && waiting.isNotEmpty()) {
            rows += LabelItem(getString(StringIds.rtk_participants_waiting, waiting.size))
            rows += AcceptAllItem
            rows += group(waiting).map { WaitlistedRequestItem(it) }
        }
        val asking = meeting.stageService.accessRequests.filterNotNull()
        if (host.canManageStage() && asking.isNotEmpty()) {
            rows += LabelItem(getString(StringIds.rtk_participants_stage_requests, asking.size))
            rows += AcceptAllWaitlistedItem()
            rows += group(asking).map { StageAccessRequestItem(it) }
        }
        // self is put ahead of the room's active participants.
        val everyone = listOf<Participant>(self) + meeting.meetingRoomService.activeParticipants
        // The search filters the rows but the label counts everyone: with 5 people and a search
        // that matches 2, the label says 5 above 2 rows.
        val shown = everyone.filter { it.name.contains(search, ignoreCase = true) }
        rows += LabelItem(getString(StringIds.rtk_participants_in_meeting, everyone.size))
        // Detail rows: their host controls open for a host or for anyone whose preset grants a control.
        rows += group(shown).map { ParticipantDetailItem(it) }
        return rows
    }

    /** The rows of one group; the last one has no divider under it. */
    private fun group(participants: List<Participant>): List<ParticipantRow> = participants.mapIndexed { index, participant ->
        val name = if (participant === meeting.selfService) getString(StringIds.rtk_participants_you, participant.name) else participant.name
        ParticipantRow(participant, displayName = name, showDivider = index == participants.lastIndex)
    }
}
