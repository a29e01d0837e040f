/*
 * Shows the meeting options menu as a bottom sheet whose rows are shown or hidden based on the
 * current user's permissions and the meeting type, all read from the shared meeting session held
 * by ChatRegistry.uiKitManager. onViewCreated binds each row, sets its click action and registers
 * session listeners, which onDestroyView removes again, so recording, screen share, chat and poll
 * state stays current while the view lives. Clicks either call the session directly or open
 * another bottom sheet through childFragmentManager. For chat, polls and participants, a lifecycle
 * observer on the child sheet clears the unread state and refreshes that row's indicator once the
 * child is destroyed.
 */
package app.meeting

import android.annotation.SuppressLint
import utils.Dimens
import utils.AttributeReader
import tokens.CornerRadius
import app.uikit.ChatRegistry
import app.uikit.DrawableIds
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import com.galridex.reader.R.style as ThemeStyles
import app.uikit.ViewIds
import app.chat.ChatListener
import app.chat.ChatMessage
import participantsheet.ParticipantsSheet
import app.plugins.PluginsBottomSheet
import pollsheet.PollsSheet
import ui.settings.SettingsSheetFragment
import chat.ui.holder.ChatBottomSheetFragment
import app.meeting4.PermissionState
import app.meeting.config.MeetingType
import app.host.ParticipantEventListener
import app.host.RoomHostSession
import app.host.RoomParticipants
import app.polls2.Poll
import app.polls2.PollsView
import app.recording.RecordingState
import app.recording.RecordingStateListener
import app.participant2.MeetingListener
import app.stage.StageListener
import app.stage.StageStatus
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Keeps only view references as state; every update method rereads the session, so each can be
 * called repeatedly and always reflects current meeting data.
 */
class MeetingOptionsSheet : BottomSheetDialogFragment() {
    /**
     * Resolved on first read, which happens in onViewCreated; the listener properties below are
     * built at construction but only touch session inside callbacks, so nothing reads it earlier.
     */
    private val session by lazy { createSession() }
    /**
     * All lateinit views are assigned in onViewCreated; any method reaching one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewParticipants: View
    private lateinit var viewSettings: View
    private lateinit var viewPlugins: View
    private lateinit var viewChat: View
    private lateinit var viewRecording: View
    private lateinit var viewMuteAll: View
    private lateinit var tvRecording: TextView
    private lateinit var viewScreenShare: View
    private lateinit var tvScreenShare: TextView
    private lateinit var ivScreenShare: ImageView
    private lateinit var ivScreenShareLimitReached: ImageView
    /**
     * The three new* views are unread indicators on the chat, poll and participant rows, toggled
     * by the update*Visibility methods and by the listeners.
     */
    private lateinit var viewNewChat: View
    private lateinit var viewNewPoll: View
    private lateinit var viewNewParticipant: View

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before super.onCreate so the dialog built later uses this bottom
        // sheet theme.
        setStyle(STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(LayoutIds.meeting_option, container, false)
    }

    @SuppressLint("UseKtx")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rlMeetingOptions = view.findViewById<View>(ViewIds.rlMeetingOptions)

        val drawable =
            GradientDrawable().apply {
                setColor(ThemeProvider.designTokens.colors.background.primary)
                val cornerRadius =
                    ThemeProvider.designTokens.cornerRadius
                        .toPx(
                            CornerRadius.DimensionUnit.TWO,
                            requireContext().resources.displayMetrics.density,
                        )
                // cornerRadii takes four x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so a 16 px radius gives [16,16,16,16,0,0,0,0]: rounded top edge,
                // square bottom edge.
                cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f)
            }
        rlMeetingOptions.background = drawable

        viewParticipants = view.findViewById(ViewIds.rlParticipant)
        viewNewParticipant = view.findViewById(ViewIds.newParticipant)
        viewParticipants.setOnClickListener { onParticipantsClick(it) }

        // Only livestreams gate the participants row on host rights; for other meeting types the
        // row keeps the visibility set in the layout.
        if (session.participantService.meetingType == MeetingType.LIVESTREAM) {
            if (session.selfService.permissions
                    .host
                    .canManageParticipants()
            ) {
                AttributeReader.show(viewParticipants)
            } else {
                AttributeReader.hide(viewParticipants)
            }
        }

        val pollView = view.findViewById<RelativeLayout>(ViewIds.rlPoll)
        viewNewPoll = view.findViewById(ViewIds.newPoll)
        // The poll row is hidden only when the user can neither view nor create polls; canView
        // true with canCreate false still shows it, with a click action.
        if (!session.selfService.permissions.polls.canView &&
            !session.selfService.permissions.polls
                .canCreate
        ) {
            AttributeReader.hide(pollView)
        } else {
            AttributeReader.show(pollView)
            pollView.setOnClickListener { onPollClick(it) }
        }

        viewSettings = view.findViewById(ViewIds.rlSettings)
        viewSettings.setOnClickListener { onSettingsClick(it) }

        viewPlugins = view.findViewById(ViewIds.rlPlugins)
        // Without launch permission the row is hidden and never gets a click listener.
        if (session.selfService.permissions.plugins
                .canLaunch
        ) {
            AttributeReader.show(viewPlugins)
            viewPlugins.setOnClickListener { onPluginsClick(it) }
        } else {
            AttributeReader.hide(viewPlugins)
        }

        viewRecording = view.findViewById(ViewIds.rlRecording)
        tvRecording = view.findViewById(ViewIds.tvRecording)
        // The recording listener is registered only on this branch, so users who cannot record get
        // no recording callbacks.
        if (session.selfService.permissions.host
                .canRecord()
        ) {
            AttributeReader.show(viewRecording)
            // Sets the label and click action for the current state before any change event
            // arrives.
            updateRecordingUi()
            session.addRecordingEventListener(recordingStateListener)
        } else {
            AttributeReader.hide(viewRecording)
        }

        viewChat = view.findViewById(ViewIds.rlChat)
        viewNewChat = view.findViewById(ViewIds.newChat)
        viewChat.setOnClickListener { onChatClick(it) }

        viewMuteAll = view.findViewById(ViewIds.rlMuteAll)
        // Mute-all is offered only to hosts allowed to mute participants; its click starts host
        // mode.
        if (session.selfService.permissions.host
                .canMuteParticipants()
        ) {
            AttributeReader.show(viewMuteAll)
            viewMuteAll.setOnClickListener { onMuteAllClick(it) }
        } else {
            AttributeReader.hide(viewMuteAll)
        }

        viewScreenShare = view.findViewById(ViewIds.rlScreenShare)
        tvScreenShare = view.findViewById(ViewIds.ssLable)
        ivScreenShare = view.findViewById(ViewIds.ivScreenShare)
        ivScreenShareLimitReached = view.findViewById<ImageView>(ViewIds.ivScreenShareLimitReached)
        // Decides once whether the screen share row is shown; later events refresh only its label
        // and icon through updateScreenShareUi.
        updateScreenShareVisibility()

        // Listeners are registered after every lateinit view is assigned, because their callbacks
        // write to those views.
        session.addChatEventListener(chatListener)
        session.addSelfEventListener(callListener)
        session.addPollsEventListener(pollListener)
        session.addStageEventListener(statusListener)
        session.addParticipantsEventListener(participantListener)
        // Sets the initial indicator states from the manager's unread flags; afterwards listeners
        // and child-sheet observers keep them updated.
        updateChatVisibility()
        updatePollVisibility()
        updateParticipantVisibility()
    }

    private fun onPollClick(view: View) {
        // Hides the indicator at once; PollSheetObserver checks the unread flag again when the
        // polls sheet is destroyed.
        AttributeReader.hide(viewNewPoll)
        val pollsSheet = PollsSheet()

        pollsSheet.lifecycle.addObserver(
            PollSheetObserver(this@MeetingOptionsSheet),
        )

        // Uses its own tag, unlike the other child sheets, which share TAG.
        pollsSheet.show(
            childFragmentManager,
            "RtkPollsBottomSheet",
        )
    }

    private fun onSettingsClick(view: View) {
        // Settings and plugins have no unread indicator, so no lifecycle observer is attached.
        val bottomSheetDialog = SettingsSheetFragment()
        bottomSheetDialog.show(
            childFragmentManager,
            TAG,
        )
    }

    private fun onPluginsClick(view: View) {
        val bottomSheetDialog = PluginsBottomSheet()
        bottomSheetDialog.show(
            childFragmentManager,
            TAG,
        )
    }

    private fun onChatClick(view: View) {
        // Marks chat read before opening; ChatSheetObserver marks it read again when the chat
        // sheet closes, covering messages that arrive while it is open.
        ChatRegistry.uiKitManager.markChatRead()
        val bottomSheetDialog = ChatBottomSheetFragment()
        bottomSheetDialog.lifecycle.addObserver(ChatSheetObserver(this@MeetingOptionsSheet))
        bottomSheetDialog.show(childFragmentManager, TAG)
    }

    private fun onMuteAllClick(view: View) {
        // Dismisses this sheet right after asking the meeting room service to start host mode.
        session.meetingRoomService.startHostMode()
        dismiss()
    }

    override fun onDestroyView() {
        // Mirrors the registrations in onViewCreated; the recording listener is removed even on
        // the branch that never added it.
        super.onDestroyView()
        session.removeRecordingEventListener(recordingStateListener)
        session.removeChatEventListener(chatListener)
        session.removeSelfEventListener(callListener)
        session.removePollsEventListener(pollListener)
        session.removeStageEventListener(statusListener)
        session.removeParticipantsEventListener(participantListener)
    }

    private val recordingStateListener =
        object : RecordingStateListener {
            override fun onStateChanged(
                oldState: RecordingState,
                newState: RecordingState,
            ) {
                super.onStateChanged(oldState, newState)

                // Skips the update when the fragment is no longer added, since the views and
                // context may not be usable then.
                if (!isAdded) return

                updateRecordingUi()
            }
        }

    private val chatListener =
        object : ChatListener {
            // Shows the chat indicator for every delivered batch, regardless of its size and
            // without consulting hasUnreadChat.
            override fun showMessages(messages: List<ChatMessage>) {
                super.showMessages(messages)
                AttributeReader.show(viewNewChat)
            }
        }

    private val pollListener =
        object : PollsView {
            override fun showPolls(polls: List<Poll>) {
                super.showPolls(polls)
            }

            // Only newly added polls raise the indicator; showPolls and onPollUpdated just
            // delegate to the interface defaults.
            override fun onPollAdded(poll: Poll) {
                super.onPollAdded(poll)
                AttributeReader.show(viewNewPoll)
            }

            override fun onPollUpdated(poll: Poll) {
                super.onPollUpdated(poll)
            }
        }

    private fun updateChatVisibility() {
        // The unread flag lives in ChatRegistry.uiKitManager, so the indicator survives this sheet
        // being recreated.
        if (ChatRegistry.uiKitManager.hasUnreadChat()) {
            AttributeReader.show(viewNewChat)
        } else {
            AttributeReader.hide(viewNewChat)
        }
    }

    private fun updatePollVisibility() {
        if (ChatRegistry.uiKitManager.hasUnreadPolls()) {
            AttributeReader.show(viewNewPoll)
        } else {
            AttributeReader.hide(viewNewPoll)
        }
    }

    /**
     * Holds a strong reference to the options sheet for as long as the chat sheet's lifecycle
     * keeps this observer.
     */
    class ChatSheetObserver(
        private val sheet: MeetingOptionsSheet,
    ) : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event,
        ) {
            // Compares the event name as a string; only ON_DESTROY matches, so dismissing the chat
            // sheet marks chat read and refreshes the indicator.
            if (event.name == "ON_DESTROY") {
                ChatRegistry.uiKitManager.markChatRead()
                sheet.updateChatVisibility()
            }
        }
    }

    class PollSheetObserver(
        private val sheet: MeetingOptionsSheet,
    ) : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event,
        ) {
            if (event.name == "ON_DESTROY") {
                // Lets the manager update its poll unread state first, so updatePollVisibility
                // reads the new value.
                ChatRegistry.uiKitManager.onPollSheetClosed()
                sheet.updatePollVisibility()
            }
        }
    }

    private fun updateRecordingUi() {
        // Each state replaces the row's previous click listener, so a click always runs the action
        // for the state most recently shown.
        when (session.recordingService.state) {
            RecordingState.IDLE -> {
                tvRecording.text = "Start recording"
                viewRecording.setOnClickListener { onRecordingStartClick(it) }
            }

            RecordingState.STARTING -> {
                tvRecording.text = "Starting"
                viewRecording.setOnClickListener { onRecordingStartingClick(it) }
            }

            // PAUSED and STOPPING share the same label and click handler.
            RecordingState.PAUSED, RecordingState.STOPPING -> {
                tvRecording.text = "Stopping"
                viewRecording.setOnClickListener { onRecordingStoppingClick(it) }
            }

            RecordingState.RECORDING -> {
                tvRecording.text = "Stop recording"
                viewRecording.setOnClickListener { onRecordingStopClick(it) }
            }
        }
    }

    private fun onRecordingStartingClick(view: View?) {
    }

    private fun onRecordingStoppingClick(view: View?) {
    }

    private fun onRecordingStopClick(view: View?) {
        // The callback may run after the sheet is gone, so it checks isAdded before reaching any
        // view.
        session.recordingService.stop { result ->
            if (!isAdded) return@stop

            // A non-null result means failure and shows a message; a null result means success and
            // does nothing, because the state listener updates the label.
            result?.let {
                val context = context ?: return@let
                Dimens.showMessage(
                    context = context,
                    view =
                        requireView(),
                    message = "Failed to stop recording, Please try again later",
                )
            }
        }
    }

    private fun onRecordingStartClick(view: View?) {
        session.recordingService.start { result ->
            if (!isAdded) return@start

            // Same failure handling as stop: a non-null result shows a message, provided a context
            // is still available.
            result?.let {
                val context = context ?: return@let
                Dimens.showMessage(
                    context = context,
                    view =
                        requireView(),
                    message = "Failed to start recording, Please try again later",
                )
            }
        }
    }

    /**
     * Only screen share changes are handled; the label and icon follow the user's own share state.
     */
    private val callListener =
        object : MeetingListener {
            override fun onScreenShareStateChanged(isEnabled: Boolean) {
                super.onScreenShareStateChanged(isEnabled)
                updateScreenShareUi()
            }
        }

    private fun updateScreenShareVisibility() {
        // When allowed, the click listener is attached and the label refreshed before the row is
        // shown.
        if (isScreenShareAllowed()) {
            viewScreenShare.setOnClickListener { onScreenShareClick(it) }
            updateScreenShareUi()
            AttributeReader.show(viewScreenShare)
        } else {
            AttributeReader.hide(viewScreenShare)
        }
    }

    private fun onScreenShareClick(view: View) {
        // Toggles the share: stopping keeps the sheet open, while starting dismisses it.
        if (session.selfService.isScreenShareEnabled()) {
            session.selfService.disableScreenshare()
        } else {
            // Falls back to 1 when userConfig gives no count; with maxCount 1 and zero room
            // participants sharing is allowed, and with one participant it is refused.
            val maxCount =
                session.selfService.permissions.userConfig?.maxScreenShareCount
                    ?: 1
            // The comparison counts entries in roomParticipants against maxCount.
            if (session.meetingRoomService.roomParticipants.size < maxCount) {
                session.selfService.enableScreenshare()
                dismiss()
            } else {
                Toast
                    .makeText(
                        requireContext(),
                        "Limit reached",
                        Toast.LENGTH_LONG,
                    ).show()
            }
        }
    }

    private fun updateScreenShareUi() {
        // While sharing, the row always offers stop, whatever the limit.
        if (session.selfService.isScreenShareEnabled()) {
            tvScreenShare.text = "Stop Screenshare"
            ivScreenShare.setImageResource(DrawableIds.stop_screenshare)
        } else {
            val maxCount =
                session.selfService.permissions.userConfig?.maxScreenShareCount
                    ?: 1
            // Uses the same limit check as onScreenShareClick; for example, maxCount 2 with 2 room
            // participants dims the row to 0.4 and shows the limit icon tinted with the brand
            // color.
            if (session.meetingRoomService.roomParticipants.size < maxCount) {
                viewScreenShare.alpha = 1.0f
                AttributeReader.hide(ivScreenShareLimitReached)
            } else {
                viewScreenShare.alpha = 0.4f
                ivScreenShareLimitReached.imageTintList =
                    ColorStateList.valueOf(
                        ChatRegistry.uiKitManager.designTokens.colors.brand,
                    )
                AttributeReader.show(ivScreenShareLimitReached)
            }
            // Label and icon are reset on both the under-limit and at-limit paths.
            tvScreenShare.text = "Start Screenshare"
            ivScreenShare.setImageResource(DrawableIds.screenshare)
        }
    }

    // Group calls need the screen share permission; webinars need the user to be on stage.
    private fun isScreenShareAllowed(): Boolean {
        val permission = session.selfService.permissions.media.screenShare.permission
        // Webinars ignore the screen share permission entirely.
        return when (session.participantService.meetingType) {
            MeetingType.GROUP_CALL -> {
                permission == PermissionState.ALLOWED
            }

            MeetingType.WEBINAR -> {
                session.selfService.stageStatus == StageStatus.ON_STAGE
            }

            else -> {
                // Livestreams and any other meeting type never get the screen share row.
                false
            }
        }
    }

    /**
     * Called only through the lazy session delegate, so it runs at most once per sheet instance.
     */
    private fun createSession() = ChatRegistry.uiKitManager.meeting

    /**
     * Of these callbacks, only onStatusChanged does work; the rest delegate to the interface
     * defaults.
     */
    private val statusListener =
        object : StageListener {
            override fun onParticipantJoined(stageUser: RoomHostSession) {
                super.onParticipantJoined(stageUser)
            }

            override fun onStatusChanged(
                oldStatus: StageStatus,
                newStatus: StageStatus,
            ) {
                super.onStatusChanged(oldStatus, newStatus)
                // A stage change refreshes the label and limit state but does not re-run
                // isScreenShareAllowed, so the row's visibility stays as onViewCreated set it.
                updateScreenShareUi()
            }

            override fun onAccessRequested(requests: List<RoomHostSession?>) {
                super.onAccessRequested(requests)
            }

            override fun onAccessRequestsUpdated() {
                super.onAccessRequestsUpdated()
            }

            override fun onParticipantStatusChanged(
                stageUser: RoomHostSession,
                oldStatus: StageStatus,
                newStatus: StageStatus,
            ) {
                super.onParticipantStatusChanged(stageUser, oldStatus, newStatus)
            }

            override fun onStageDisabled() {
                super.onStageDisabled()
            }

            override fun onStageEnabled() {
                super.onStageEnabled()
            }
        }
    /**
     * Only mute changes trigger work here; every other callback just forwards to the default.
     */
    private val participantListener =
        object : ParticipantEventListener {
            override fun onParticipantsUpdated(participants: RoomParticipants) {
                super.onParticipantsUpdated(participants)
            }

            override fun onActiveParticipantsChanged(active: List<RoomHostSession>) {
                super.onActiveParticipantsChanged(active)
            }

            override fun onParticipantHandRaiseChanged(
                p: RoomHostSession,
                raised: Boolean,
            ) {
                super.onParticipantHandRaiseChanged(p, raised)
            }

            override fun onParticipantPinChanged(
                p: RoomHostSession,
                pinned: Boolean,
            ) {
                super.onParticipantPinChanged(p, pinned)
            }

            override fun onParticipantJoinedStage(p: RoomHostSession) {
                super.onParticipantJoinedStage(p)
            }

            override fun onParticipantLeftStage(p: RoomHostSession) {
                super.onParticipantLeftStage(p)
            }

            override fun onParticipantUpdated(p: RoomHostSession) {
                super.onParticipantUpdated(p)
            }

            override fun onParticipantMuteChanged(
                participant: RoomHostSession,
                muted: Boolean,
            ) {
                super.onParticipantMuteChanged(participant, muted)
                // Recomputes the screen share row from the current room participant count and
                // share state.
                updateScreenShareUi()
            }

            override fun onParticipantAdded(p: RoomHostSession) {
                super.onParticipantAdded(p)
            }

            override fun onParticipantRemoved(p: RoomHostSession) {
                super.onParticipantRemoved(p)
            }

            override fun onCustomEvent(
                eventType: String,
                data: Map<String, Any?>,
            ) {
                super.onCustomEvent(eventType, data)
            }
        }

    private fun updateParticipantVisibility() {
        // Like chat and polls, the participant unread flag is kept by ChatRegistry.uiKitManager.
        if (ChatRegistry.uiKitManager.hasUnreadParticipants()) {
            AttributeReader.show(viewNewParticipant)
        } else {
            AttributeReader.hide(viewNewParticipant)
        }
    }

    private fun onParticipantsClick(view: View) {
        // Hides the indicator at once; ParticipantSheetObserver checks the flag again when the
        // child sheet is destroyed.
        AttributeReader.hide(viewNewParticipant)
        val participantSheet = ParticipantsSheet()

        participantSheet.lifecycle.addObserver(
            ParticipantSheetObserver(this@MeetingOptionsSheet),
        )

        participantSheet.show(childFragmentManager, TAG)
    }

    companion object {
        /**
         * Shared tag for the settings, plugins, chat and participant sheets shown in
         * childFragmentManager.
         */
        private const val TAG = "RtkMeetingOptionBottomSheet"
    }

    class ParticipantSheetObserver(
        private val sheet: MeetingOptionsSheet,
    ) : LifecycleEventObserver {
        override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event,
        ) {
            // Compares the event enum directly; the other two observers match the same event by
            // name.
            if (event == Lifecycle.Event.ON_DESTROY) {
                ChatRegistry.uiKitManager.onParticipantSheetClosed()
                sheet.updateParticipantVisibility()
            }
        }
    }
}
