/*
 * Builds a bottom sheet of host actions for one meeting participant, picked by the id that
 * newInstance stores in the arguments. The sheet takes the meeting from ChatRegistry on first use
 * and resolves the participant from it, so both must exist by the time the view is made.
 * onViewCreated reads the viewer's host permissions, the meeting type and the participant's stage
 * status to decide which rows show and which handler each row gets. Every row except Cancel makes
 * one call on the participant or the stage service and then dismisses the sheet straight away.
 */
package app.bralebex

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.host.RoomHostSession
import app.meeting.config.MeetingType
import app.participant.Participant
import app.participant.RealtimeKitMeeting
import app.participant2.LocalParticipant
import app.stage.StageStatus
import tokens.CornerRadius
import app.uikit.ChatRegistry
import app.uikit.DrawableIds
import app.uikit.LayoutIds
import com.galridex.reader.R.string as ResourceStrings
import app.uikit.ThemeProvider
import com.galridex.reader.R.style as ThemeStyles
import app.uikit.ViewIds
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.RtkImageView
import com.mireto.realtimekit.ui.view.RtkLabel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import media.error.AudioError
import media.error.VideoError

/**
 * Create it through newInstance: without those arguments, requireArguments throws on the first
 * read of participant.
 */
class BraleBexSheet : BottomSheetDialogFragment() {

    companion object {
        /** The participant's id goes in the arguments, so a rebuilt sheet finds the participant again. */
        fun newInstance(participant: Participant): BraleBexSheet {
            val args = Bundle()
            args.putString("participant_id", participant.id)
            val fragment = BraleBexSheet()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resolved once, on first read, and cached, so the sheet keeps using that meeting even if
     * ChatRegistry later holds another.
     */
    private val meetingLazy: Lazy<RealtimeKitMeeting> = lazy { resolveMeeting() }
    private val meeting: RealtimeKitMeeting
        get() = meetingLazy.value

    /** The local user or the peer in the room whose id the arguments hold. */
    private val participant: Participant by lazy {
        // An id that matches neither the local user nor any active participant makes first throw
        // NoSuchElementException, for example when the peer has left before the view is built.
        val id = requireArguments().getString("participant_id")
        if (id == meeting.selfService.id) meeting.selfService else meeting.meetingRoomService.activeParticipants.first { it.id == id }
    }

    /**
     * Read on first use, in onViewCreated, so ChatRegistry must hold the meeting by the time the
     * sheet's view is made.
     */
    private val isSelf: Boolean by lazy { participant.id == meeting.selfService.id }

    private fun resolveMeeting(): RealtimeKitMeeting {
        return ChatRegistry.uiKitManager.meeting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so that the dialog the fragment builds later
        // picks up the bottom sheet theme.
        setStyle(STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(LayoutIds.fragment_participant_host_controls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Container background + rounded corners from design tokens
        view.findViewById<View>(ViewIds.rlHostContainer).background = GradientDrawable().apply {
            setColor(ThemeProvider.designTokens.colors.background.surface)
            val radius = ThemeProvider.designTokens.cornerRadius
                .toPx(CornerRadius.DimensionUnit.TWO, requireContext().resources.displayMetrics.density)
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two top corners are rounded and the bottom edge stays
            // square.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }

        view.findViewById<TextView>(ViewIds.tvParticipantName).text = participant.name

        // These two flags gate the audio, video and pin rows. Each of those rows shows only when
        // the participant is on stage or the meeting is a group call, so an off-stage webinar
        // attendee gets none of them.
        val isOnStage = participant.stageStatus == StageStatus.ON_STAGE
        val isGroupCall = meeting.participantService.meetingType == MeetingType.GROUP_CALL

        // Audio
        val rlAudio = view.findViewById<View>(ViewIds.rlAudio)
        // The audio row also needs the participant's audio to be on and the viewer to hold
        // canMuteAudio. Otherwise it is hidden and gets no listener.
        if (!participant.isAudioEnabled()
            || !meeting.selfService.permissions.host.canMuteAudio
            || !(isOnStage || isGroupCall)) {
            AttributeReader.hide(rlAudio)
        } else {
            AttributeReader.show(rlAudio)
            rlAudio.setOnClickListener { onAudioClick(it) }
        }

        // Video
        val rlVideo = view.findViewById<View>(ViewIds.rlVideo)
        if (!participant.isScreenShareEnabled()
            || !meeting.selfService.permissions.host.canMuteVideo
            || !(isOnStage || isGroupCall)) {
            AttributeReader.hide(rlVideo)
        } else {
            AttributeReader.show(rlVideo)
            rlVideo.setOnClickListener { onVideoClick(it) }
        }

        // Stage invite / remove
        val rlStageAddRemove = view.findViewById<View>(ViewIds.rlStageAddRemove)
        // Stage control is offered only for other participants, only in webinars or livestreams,
        // and only with canManageStage. In a group call this row stays hidden.
        val canManageStage = !isSelf
                && (meeting.participantService.meetingType == MeetingType.WEBINAR
                    || meeting.participantService.meetingType == MeetingType.LIVESTREAM)
                && meeting.selfService.permissions.host.canManageStage()

        if (!canManageStage) {
            AttributeReader.hide(rlStageAddRemove)
        } else {
            val tvAddRemoveFromStage = rlStageAddRemove.findViewById<RtkLabel>(ViewIds.tvAddRemoveFromStage)
            val tvAddRemoveIcon = rlStageAddRemove.findViewById<RtkImageView>(ViewIds.ivAddRemoveFromStage)
            // A participant who has been accepted but is not yet on stage also gets the remove
            // option. Every other status gets invite.
            if (participant.stageStatus == StageStatus.ON_STAGE
                || participant.stageStatus == StageStatus.ACCEPTED_TO_JOIN_STAGE
            ) {
                tvAddRemoveFromStage.setText(ResourceStrings.rtkhostcontrols_option_remove_from_stage)
                tvAddRemoveIcon.setImageResource(DrawableIds.ic_leave_stage_24)
                rlStageAddRemove.setOnClickListener { onRemoveFromStageClick(it) }
            } else {
                tvAddRemoveFromStage.setText(ResourceStrings.rtkhostcontrols_option_invite_to_stage)
                tvAddRemoveIcon.setImageResource(DrawableIds.ic_join_stage_24)
                rlStageAddRemove.setOnClickListener { onInviteToStageClick(it) }
            }
            AttributeReader.show(rlStageAddRemove)
        }

        // Kick
        val rlKick = view.findViewById<View>(ViewIds.rlKick)
        // The row is hidden on the local user's own sheet, even for a host with the remove
        // permission.
        if (isSelf || !meeting.selfService.permissions.host.canRemoveParticipants()) {
            AttributeReader.hide(rlKick)
        } else {
            // Both the label and the icon take the danger colour from the design tokens.
            view.findViewById<TextView>(ViewIds.tvKick)
                .setTextColor(ThemeProvider.designTokens.colors.danger)
            view.findViewById<ImageView>(ViewIds.ivKick).imageTintList =
                ColorStateList.valueOf(ThemeProvider.designTokens.colors.danger)
            AttributeReader.show(rlKick)
            rlKick.setOnClickListener { onKickClick(it) }
        }

        // Pin
        val rlPin = view.findViewById<View>(ViewIds.rlPin)
        // Pin needs only canPin plus the stage or group-call condition. Unlike stage and kick, it
        // is not hidden on the user's own sheet.
        if (!meeting.selfService.permissions.host.canPin
            || !(isOnStage || isGroupCall)
        ) {
            AttributeReader.hide(rlPin)
        } else {
            AttributeReader.show(rlPin)
            val tvPin = view.findViewById<TextView>(ViewIds.tvPin)
            val ivPin = view.findViewById<ImageView>(ViewIds.ivPin)
            if (participant.isVideoEnabled()) {
                tvPin.text = "Unpin"
                ivPin.setImageResource(DrawableIds.ic_unpin)
            } else {
                tvPin.text = "Pin"
                ivPin.setImageResource(DrawableIds.ic_pin)
            }
            rlPin.setOnClickListener { onPinClick(it) }
        }

        // Cancel
        view.findViewById<View>(ViewIds.rlCancel).setOnClickListener { onCancelClick(it) }
    }

    /**
     * For the local user, audio is turned off with a result callback. dismiss is called right
     * after the request, not from that callback.
     */
    private fun onAudioClick(view: View) {
        if (isSelf) {
            (participant as LocalParticipant).disableAudio { onAudioResult(it) }
        } else {
            (participant as RoomHostSession).requestMicrophone()
        }
        dismiss()
    }

    private fun onAudioResult(error: AudioError?) {
        // Result is ignored.
    }

    private fun onVideoClick(view: View) {
        if (isSelf) {
            (participant as LocalParticipant).disableVideo { onVideoResult(it) }
        } else {
            (participant as RoomHostSession).requestCamera()
        }
        dismiss()
    }

    private fun onVideoResult(error: VideoError?) {
        // Result is ignored.
    }

    /**
     * Stage calls take a list of userId values rather than the participant's id, here a list with
     * a single entry.
     */
    private fun onRemoveFromStageClick(view: View) {
        meeting.stageService.kick(listOf(participant.userId))
        dismiss()
    }

    private fun onInviteToStageClick(view: View) {
        // The invite uses the same one-entry userId list as the removal.
        meeting.stageService.grantAccess(listOf(participant.userId))
        dismiss()
    }

    private fun onKickClick(view: View) {
        (participant as RoomHostSession).requestScreenShare()
        dismiss()
    }

    private fun onPinClick(view: View) {
        if (participant.isVideoEnabled()) {
            participant.unpin()
        } else {
            participant.pin()
        }
        dismiss()
    }

    /**
     * Cancel is the only row whose listener is set whatever the permissions, meeting type or stage
     * status.
     */
    private fun onCancelClick(view: View) {
        dismiss()
    }
}
