/*
 * Turns meeting-engine callbacks into one screen state plus a stream of short notification strings
 * for the UI. start() detaches and then reattaches the view model's listeners on the shared
 * meeting object, and starts initialization only while the state is still None. The callbacks
 * write state, reconnectingState and showStagePrompt through LiveData.value, which must happen on
 * the main thread. The inMeeting flag is set on join completion and cleared on leave, end,
 * removal, join error, wait-listing and failed reconnection. It decides whether connecting events
 * may reset the screen and whether any notification is emitted. onCleared detaches every listener
 * again.
 */
package com.mireto.realtimekit.ui.screens

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ChatListener
import app.chat.ChatMessage
import app.chat.MessageType
import app.chat.TextMessage
import app.meeting.config.MeetingType
import connection.ConnectionState
import connection.ConnectionViewState
import app.meeting5.MediaConnectionUpdate
import core.MeetingRoomEventListener
import app.participant.RealtimeKitMeeting
import errors.MeetingError
import app.host.ParticipantEventListener
import app.host.RoomHostSession
import app.host.RoomParticipants
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.polls2.Poll
import app.polls2.PollsView
import app.participant2.MeetingListener
import media.spotlight.ActiveTab
import app.stage.StageListener
import app.stage.StageStatus
import app.uikit.ChatRegistry
import uikit.UiKitManager
import app.waitlist.WaitlistListener
import app.waitlist.WaitlistStatus

class MeetingRoomViewModel: ViewModel(){
    /**
     * Screen states the UI renders; data objects compare by value, so checks like state.value !=
     * Livestream work, while ErrorState is a plain class whose instances are never equal to each
     * other.
     */
    sealed class MeetingState{

        data object None : MeetingState()        // Initial state

        data object Loading : MeetingState()    // Joining meeting / waiting to connect

        data object WaitingRoomEntryRejected : MeetingState()

        data object Setup : MeetingState()                       // In setup mode

        data object WaitingRoom : MeetingState()

        data object GroupCall : MeetingState()       // In Group Call

        data object Webinar : MeetingState()         // In Webinar

        data object Livestream : MeetingState()       // In Live Streaming

        data object AudioRoom : MeetingState()         // In Audio Room

        class ErrorState(val errorMessage: String) : MeetingState()

        data object Left : MeetingState()            // Left Meeting

        data object Ended : MeetingState()           // Meeting ended

        data object Removed : MeetingState()         // Removed from the meeting
    }

    /**
     * Starts at None from init; start() uses None to decide whether the meeting still needs
     * initializing.
     */
    val state = MutableLiveData<MeetingState>()
    /**
     * True only between a join completion and the next leave, end, removal, join error, waitlist
     * WAITING or failed reconnection.
     */
    private var inMeeting: Boolean = false
    /**
     * Makes sure one outage announces "Connection lost" once, even if several RECONNECTING updates
     * with retryCount 0 arrive.
     */
    private var reconnecting: Boolean = false

    init {
        // Initial state
        state.value = MeetingState.None

    }

    /**
     * Built with the default MutableSharedFlow settings: no replay and no buffer, so a message
     * emitted while nothing collects is dropped.
     */
    val chatEvents = MutableSharedFlow<String>()

    val showStagePrompt = MutableLiveData<Boolean>()

    /**
     * Private writable copy; observers get it read-only through reconnectingLive.
     */
    private val reconnectingState = MutableLiveData<Boolean>()

    /**
     * Ids of stage requests already announced, pruned to the current request list on each update.
     */
    private val announcedStageRequests = mutableSetOf<String>()

    /**
     * Holds the anonymous stage listener created in start() so that removeListeners can detach it
     * later.
     */
    private var stageListener: StageListener? = null

    val reconnectingLive: LiveData<Boolean> = reconnectingState

    /**
     * Resolved from the registry on first access only; later accesses reuse that same manager.
     */
    val realtimeKit: UiKitManager by lazy { ChatRegistry.uiKitManager }

    val meeting: RealtimeKitMeeting by lazy {
        realtimeKit.meeting
    }

    /**
     * Drives the main state machine from the meeting lifecycle: init started, initialized,
     * connecting, join completed or failed, left, ended.
     */
    private val meetingListener = object : MeetingRoomEventListener {
        override fun onMeetingRoomJoinCompleted(meetingRoom: RealtimeKitMeeting) {
            super.onMeetingRoomJoinCompleted(meetingRoom)
            println("RealtimeKitClient | RtkMeetingViewModel onMeetingRoomJoinCompleted " + meetingRoom.participantService.meetingType)
            // A repeated join completion while already in the meeting leaves the current screen
            // untouched.
            if (inMeeting) {
                return
            }

            // Picks the call screen from the meeting type, e.g. AUDIO_ROOM becomes AudioRoom;
            // inMeeting is set afterwards in every case.
            when (meetingRoom.participantService.meetingType) {
                MeetingType.GROUP_CALL -> {
                    state.value = MeetingState.GroupCall
                }

                MeetingType.WEBINAR -> {
                    state.value = MeetingState.Webinar
                }

                MeetingType.LIVESTREAM -> {
                    state.value = MeetingState.Livestream
                }

                MeetingType.AUDIO_ROOM -> {
                    state.value = MeetingState.AudioRoom
                }
            }
            // From here on emitChatMessage lets notifications through and connecting events stop
            // resetting the screen to Loading.
            inMeeting = true
        }

        override fun onActiveTabChanged(
            meetingRoom: RealtimeKitMeeting,
            activeTab: ActiveTab
        ) {
            super.onActiveTabChanged(meetingRoom, activeTab)
        }

        override fun onMeetingRoomJoinError(exception: MeetingError) {
            super.onMeetingRoomJoinError(exception)
            inMeeting = false
            // A null error message becomes an ErrorState with an empty string.
            state.value = MeetingState.ErrorState(exception.message.orEmpty())
        }

        override fun onMediaConnectionUpdate(mediaConnection: MediaConnectionUpdate
        ) {
            super.onMediaConnectionUpdate(mediaConnection)
        }

        override fun onMeetingRoomEnded() {
            super.onMeetingRoomEnded()
            state.value = MeetingState.Ended
            inMeeting = false
        }

        override fun onMeetingRoomInitialized(meetingRoom: RealtimeKitMeeting) {
            super.onMeetingRoomInitialized(meetingRoom)
            // Reports the UI kit name and its version string to the meeting before setup begins.
            meetingRoom.setPlatformInfo("android-ui-kit", "0.2.12")
            // Livestream meetings go straight to an error screen instead of Setup.
            if (meetingRoom.participantService.meetingType == MeetingType.LIVESTREAM) {
                state.value = MeetingState.ErrorState("Livestream support is temporarily unavailable, please contact support")
            } else {
                state.value = MeetingState.Setup
            }
        }

        override fun onMeetingRoomInitStarted() {
            super.onMeetingRoomInitStarted()
            state.value = MeetingState.Loading
        }

        override fun onMeetingRoomConnecting() {
            super.onMeetingRoomConnecting()
            // Connecting events during an active meeting keep the call screen instead of dropping
            // back to Loading.
            if (inMeeting) {
                return
            }
            state.value = MeetingState.Loading
        }

        override fun onMeetingRoomLeft() {
            super.onMeetingRoomLeft()
            inMeeting = false
            state.value = MeetingState.Left
        }

        override fun onMeetingRoomStartError(exception: MeetingError) {
            super.onMeetingRoomStartError(exception)
            // Unlike a join error, this leaves inMeeting as it was.
            state.value = MeetingState.ErrorState(exception.message.orEmpty())
        }

        override fun onMeetingRoomDisconnected() {
            super.onMeetingRoomDisconnected()
        }

        override fun onMeetingRoomConnectionChanged(viewState: ConnectionViewState) {
            super.onMeetingRoomConnectionChanged(viewState)
            // CONNECTED counts as restored only when marked reconnected; RECONNECTING counts as
            // lost only on the first attempt (retryCount 0); FAILED acts only when the failed flag
            // is set.
            when (viewState.connectionState) {
                ConnectionState.CONNECTED -> {
                    if (viewState.reconnected) {
                        onConnectionRestored()
                    }
                }

                ConnectionState.CONNECTING, ConnectionState.DISCONNECTED -> {}
                ConnectionState.RECONNECTING -> {
                    if (viewState.retryCount == 0) {
                        onConnectionLost()
                    }
                }

                ConnectionState.FAILED -> {
                    if (viewState.failed) {
                        onReconnectFailed()
                    }

                }
            }
        }


    }

    /**
     * Turns incoming chat messages into one-line notifications.
     */
    private val chatListener = object : ChatListener {
        override fun showMessages(messages: List<ChatMessage>) {
            super.showMessages(messages)
        }

        override fun showMessage(data: ChatMessage) {
            super.showMessage(data)
            // The config is read on every message, so toggling chat notifications takes effect
            // immediately.
            if (ChatRegistry.uiKitManager.config.notifications.chat.enabled) {
                emitChatMessage(
                    when (data.type) {
                        // Assumes every TEXT message is a TextMessage; otherwise the cast throws.
                        // For example, a text "hi" from "<name>" yields "<name>: hi".
                        MessageType.TEXT -> "${data.displayName}: ${(data as TextMessage).text}"
                        MessageType.IMAGE -> "${data.displayName}: Shared new image"
                        MessageType.FILE -> "${data.displayName}: Shared new file"
                    }
                )
            }
        }

        override fun scrollToBottom() {
            super.scrollToBottom()
        }
    }

    /**
     * Handles events about the local participant; only waitlist status and removal change state
     * here.
     */
    private val roomListener = object : MeetingListener {
        override fun onAudioUpdated(isEnabled: Boolean) {
            super.onAudioUpdated(isEnabled)
        }

        override fun onVideoUpdated(isEnabled: Boolean) {
            super.onVideoUpdated(isEnabled)
        }

        override fun onStopScreenShare() {
            super.onStopScreenShare()
        }

        override fun canHandRaiseChanged() {
            super.canHandRaiseChanged()
        }

        override fun onHandRaisePermissionChanged(state: Boolean) {
            super.onHandRaisePermissionChanged(state)
        }

        override fun onCanUpdateWaitListStatusUpdate(waitListStatus: WaitlistStatus) {
            super.onCanUpdateWaitListStatusUpdate(waitListStatus)
            // ACCEPTED and NONE lead to Livestream for livestream meetings and otherwise to
            // Loading until the join completes; REJECTED shows the rejection screen.
            when (waitListStatus) {
                WaitlistStatus.ACCEPTED -> {
                    when (meeting.participantService.meetingType) {
                        MeetingType.LIVESTREAM -> {
                            state.value = MeetingState.Livestream
                        }

                        else -> {
                            // Load Meeting
                            state.value = MeetingState.Loading
                        }
                    }

                }

                WaitlistStatus.WAITING -> {
                    // Clearing inMeeting lets the next join completion set the call screen again
                    // and silences notifications while waiting.
                    if (inMeeting) {
                        inMeeting = false
                    }

                    state.value = MeetingState.WaitingRoom
                }

                WaitlistStatus.NONE -> {
                    when (meeting.participantService.meetingType) {
                        MeetingType.LIVESTREAM -> {
                            state.value = MeetingState.Livestream
                        }

                        else -> {
                            // Load Meeting
                            state.value = MeetingState.Loading
                        }
                    }
                }

                WaitlistStatus.REJECTED -> {
                    state.value = MeetingState.WaitingRoomEntryRejected
                }
            }
        }

        // Removal from the meeting ends it locally: Removed screen and no more notifications.
        override fun onParticipantRemoved() {
            super.onParticipantRemoved()
            state.value = MeetingState.Removed
            inMeeting = false
        }
    }

    /**
     * Only participant joins and removals produce output, as join and leave notifications.
     */
    private val participantListener = object : ParticipantEventListener {
        override fun onParticipantsUpdated(participants: RoomParticipants) {
            super.onParticipantsUpdated(participants)
        }

        override fun onParticipantJoinedStage(participant: RoomHostSession) {
            super.onParticipantJoinedStage(participant)
        }

        override fun onParticipantAdded(participant: RoomHostSession) {
            super.onParticipantAdded(participant)
            // Skips the local participant by comparing ids, so you never get a notification about
            // yourself joining.
            if (ChatRegistry.uiKitManager.config.notifications.participantJoin.enabled && participant.id != meeting.selfService.id) emitChatMessage("${participant.name} just joined")
        }

        override fun onParticipantLeftStage(participant: RoomHostSession) {
            super.onParticipantLeftStage(participant)
        }

        override fun onParticipantRemoved(participant: RoomHostSession) {
            super.onParticipantRemoved(participant)
            if (ChatRegistry.uiKitManager.config.notifications.participantLeave.enabled && participant.id != meeting.selfService.id) emitChatMessage("${participant.name} left")
        }

        override fun onParticipantMuteChanged(participant: RoomHostSession, isMute: Boolean) {
            super.onParticipantMuteChanged(participant, isMute)
        }

        override fun onParticipantHandRaiseChanged(
            participant: RoomHostSession,
            isHandRaised: Boolean
        ) {
            super.onParticipantHandRaiseChanged(participant, isHandRaised)
        }

        override fun onParticipantPinChanged(participant: RoomHostSession, isPinned: Boolean) {
            super.onParticipantPinChanged(participant, isPinned)
        }

        override fun onCustomEvent(eventName: String, payload: Map<String, Any?>) {
            super.onCustomEvent(eventName, payload)
        }
    }

    private val waitingRoomListener = object : WaitlistListener {
        override fun onAdded(participant: RoomHostSession) {
            super.onAdded(participant)
            // Join requests are announced without a config check; only the inMeeting gate in
            // emitChatMessage applies.
            emitChatMessage(participant.name + " is requesting to join the meeting")
        }
    }

    private val pollListener = object : PollsView{
        override fun onPollAdded(poll: Poll) {
            super.onPollAdded(poll)
            // Announces new polls only when poll notifications are enabled in the kit config.
            if (ChatRegistry.uiKitManager.config.notifications.poll.enabled) emitChatMessage("New poll created by ${poll.createdBy}")
        }
    }

    /**
     * The meeting comes from a shared registry, so any listener left attached would keep
     * referencing this view model after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        removeListeners()
    }
    fun start() {
        // Detaching first makes repeated start() calls safe against registering the same listeners
        // twice.
        removeListeners()
        meeting.addMeetingRoomEventListener(meetingListener)
        meeting.addSelfEventListener(roomListener)
        meeting.addParticipantsEventListener(participantListener)
        meeting.addChatEventListener(chatListener)
        meeting.addWaitlistEventListener(waitingRoomListener)
        meeting.addPollsEventListener(pollListener)
        meeting.addStageEventListener(object: StageListener{
            override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
                super.onStatusChanged(oldStatus, newStatus)
                when (newStatus) {
                    // Every status except ACCEPTED_TO_JOIN_STAGE hides the stage prompt.
                    StageStatus.OFF_STAGE, StageStatus.REQUESTED_TO_JOIN_STAGE,StageStatus.ON_STAGE ->  {
                        this@MeetingRoomViewModel.showStagePrompt.value = false

                        // Switch back to the livestream view unless already there
                        if (meeting.participantService.meetingType == MeetingType.LIVESTREAM && state.value != MeetingState.Livestream) {
                            state.value = MeetingState.Livestream
                        }

                    }
                    // Acceptance shows the prompt only in livestream meetings.
                    StageStatus.ACCEPTED_TO_JOIN_STAGE -> {
                        if (meeting.participantService.meetingType == MeetingType.LIVESTREAM) {
                            this@MeetingRoomViewModel.showStagePrompt.value = true
                        }
                    }
                }
            }

            // The engine hands over the whole request list; each request is announced once.
            override fun onAccessRequested(accessRequests: List<RoomHostSession?>) {
                super.onAccessRequested(accessRequests)
                // Forgets ids no longer pending, so someone whose request was withdrawn and later
                // renewed is announced again.
                announcedStageRequests.retainAll(accessRequests.filterNotNull().map { it.id }.toSet())
                // Set.add returns true only for ids not seen before; with announced {A} and
                // requests [A, B], only B is announced and the set becomes {A, B}.
                accessRequests.filterNotNull().filter { announcedStageRequests.add(it.id) }.forEach { participant ->
                    emitChatMessage(
                        "${participant.name} has requested to join stage"
                    )
                }
            }

        }.also { stageListener = it })
        // Only the first start() initializes; later calls just reattach listeners to the running
        // meeting.
        if (state.value == MeetingState.None) {
            realtimeKit.rtkMeetingInfo?.let {
                // Both lambdas are empty; the outcome reaches this view model through
                // meetingListener callbacks.
                realtimeKit.meeting.init(it, { }) {

                }
            } ?: realtimeKit.rtkMeetingInfo?.let {
                realtimeKit.meeting.init(it, { }) {

                }

            }
        }
    }

    /**
     * Notifications outside an active meeting are discarded; emit suspends, so it runs in
     * viewModelScope, which is cancelled when the view model is cleared.
     */
    private fun emitChatMessage(message: String) {
        if (inMeeting) {
            viewModelScope.launch {
                chatEvents.emit(message)
            }
        }
    }

    /**
     * Detaches in the same set as start() attaches; the stage listener is dropped only if one was
     * created.
     */
    private fun removeListeners() {
        meeting.removeMeetingRoomEventListener(
            meetingListener,
        )
        meeting.removeSelfEventListener(roomListener)
        meeting.removeParticipantsEventListener(participantListener)
        meeting.removeChatEventListener(chatListener)
        meeting.removeWaitlistEventListener(waitingRoomListener)
        meeting.removePollsEventListener(pollListener)
        stageListener?.let { meeting.removeStageEventListener(it) }
        stageListener = null
    }

    /**
     * Applies only during a meeting: stops the reconnecting indicator, leaves the meeting state
     * and shows an error screen.
     */
    fun onReconnectFailed() {
        if (inMeeting) {
            reconnecting = false
            reconnectingState.value = false
            inMeeting = false
            state.value = MeetingState.ErrorState("Reconnection failed, Please try again later")
        }
    }

    /**
     * Resets the reconnect flag so a later outage is announced again, and hides the reconnecting
     * indicator.
     */
    fun onConnectionRestored() {
        if (inMeeting) {
            reconnecting = false
            emitChatMessage("Connection restored")
            reconnectingState.value = false
        }
    }

    /**
     * Announces the outage and shows the indicator once; the reconnecting flag blocks repeats
     * until a restore or failure clears it.
     */
    fun onConnectionLost() {
        if (inMeeting && !reconnecting) {
            emitChatMessage("Connection lost. Trying to reconnect...")
            reconnectingState.value = true
            reconnecting = true
        }
    }



}
