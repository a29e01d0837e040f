package app.host

import app.preset.SelfHostPermissions
import app.realtime.host.HostModeResult
import app.realtime.host.HostController
import app.stage.StageStatus
import app.waitlist.WaitlistController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Room participants for host management.
 */
class RoomParticipants(
    private val participantController: ParticipantController,
    private val hostController: HostController,
    private val waitlistController: WaitlistController,
) {

    /**
     * All launched work runs one job at a time, so waitlist and host calls
     * never overlap.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    private val selfPermissions: SelfHostPermissions get() = participantController.selfParticipant.permissions.host

    internal fun startWaitlistCollection() {
        scope.launch {
            waitlistController.acceptAllWaitingRequests()
        }
    }

    /** Ends the meeting for everyone by removing all participants; the result is not awaited. */
    fun endMeetingForAll() {
        scope.launch {
            hostController.kickAll()
        }
    }

    internal fun admitWaitlistParticipant(id: String) {
        scope.launch {
            // The lookup runs inside the coroutine and reads the waitlist when the job executes.
            // An unknown id does nothing.
            waitlist.find { it.id == id }?.let {
                waitlistController.acceptWaitlistedRequest(it)
            }
        }
    }

    /**
     * Starts host mode.
     * @return A result if host mode may not be started, else null
     */
    internal fun startHostMode(): HostModeResult? {
        // The permission check is synchronous. A null return means the start was launched, not
        // that it succeeded.
        if (!selfPermissions.canMuteParticipants()) {
            return HostModeResult.Unavailable()
        }
        scope.launch {
            hostController.muteAllAudio(true)
        }
        return null
    }

    /**
     * distinctBy keeps the first entry for each id and drops later duplicates.
     */
    internal fun getUniqueParticipants(): List<RoomHostSession> = participantController.gridParticipants.distinctBy { it.id }

    /**
     * Null when no active participant's id equals activeSpeakerId.
     */
    val selfParticipant: RoomHostSession? get() = activeParticipants.find { it.id == participantController.activeSpeakerId }

    /**
     * Whether stage is enabled.
     */
    val isStageEnabled: Boolean get() = participantController.pageState.isStageEnabled()

    /**
     * Whether waitlist is enabled.
     */
    val isWaitlistEnabled: Boolean get() = participantController.pageState.isWaitlistEnabled()

    /**
     * Stage capacity limit.
     */
    var stageLimit: Int
        get() = participantController.pageState.stageLimit()
        set(limit) = setStageLimit(limit)

    /**
     * Count of active participants.
     */
    val activeCount: Int get() = participantController.pageState.activeCount()

    val activeParticipants: List<RoomHostSession> get() = participantController.joinedParticipants

    val roomParticipants: List<RoomHostSession> get() = participantController.screenSharingPeers

    /** The peers who have joined the room, the local user aside. */
    val participants: List<RoomHostSession> get() = participantController.joinedParticipants

    /** The joined peers who are on the stage. */
    val stageParticipants: List<RoomHostSession>
        get() = participantController.joinedParticipants.filter { it.stageStatus == StageStatus.ON_STAGE }

    /**
     * Number of active participants plus one when self video is enabled, else 0.
     */
    val participantCount: Int
        get() {
            val self = participantController.selfParticipantOrNull ?: return 0
            // With 3 active participants and self video on, this returns 4.
            return if (self.isVideoEnabled()) {
                activeParticipants.size + 1
            } else {
                0
            }
        }

    /**
     * Participants waiting to join the stage.
     */
    val waitlist: List<RoomHostSession> get() = waitlistController.waitingRoom

    /**
     * Stops host mode.
     * @return A result if host mode may not be stopped, else null
     */
    internal fun stopHostMode(): HostModeResult? {
        if (!selfPermissions.canRemoveParticipants()) {
            return HostModeResult.Failed()
        }
        scope.launch {
            hostController.kickAll()
        }
        return null
    }

    /**
     * Remove a participant from the waitlist.
     * @param id Participant ID
     */
    internal fun removeWaitlistParticipant(id: String) {
        scope.launch {
            waitlist.find { it.id == id }?.let {
                waitlistController.rejectWaitlistedRequest(it)
            }
        }
    }

    internal fun setStageLimit(limit: Int) {
        // Negative limits are dropped without notice. Zero is passed through.
        if (limit < 0) return

        scope.launch {
            participantController.setPage(limit)
        }
    }

    /**
     * Gets the currently pinned participant.
     * @return Pinned participant or null
     */
    val pinnedParticipant: RoomHostSession? get() = runBlocking {
        // The caller blocks until this read runs on the scope's thread, after the jobs already
        // queued there.
        withContext(scope.coroutineContext) {
            participantController.pinnedParticipant
        }
    }
}
