/*
 * Keeps a local list of sessions waiting for admission. User actions first pass a permission check
 * and a subclass-supplied send call, while protected hooks change the list by id without sending
 * anything. Each public action removes sessions and notifies listeners only when the awaited send
 * does not fail. Every notification goes to waitlist listeners and then triggers a
 * participant-list refresh.
 */
package app.waitlist

import app.host.ParticipantController
import app.host.RoomHostSession
import app.host.RoomParticipants
import app.meeting2.BaseController
import app.meeting2.MeetingListener
import app.meeting3.Result
import observability.MeetingLogger
import app.participant.ParticipantFlags
import app.participant2.LocalParticipant
import app.preset.SelfPermissions
import app.realtime.host.HostController
import kotlinx.coroutines.CoroutineScope

abstract class WaitlistController(
    private val selfParticipant: LocalParticipant,
    protected val scope: CoroutineScope,
    private val participantController: ParticipantController,
    private val hostController: HostController
) : BaseController<WaitlistListener>(), MeetingListener {

    /**
     * Captured once at construction; it gates every public action and supplies the host
     * permissions given to each new session.
     */
    protected val selfState: SelfPermissions = selfParticipant.permissions
    /**
     * Insertion-ordered and changed by every action and hook below; addParticipant keeps the ids
     * unique.
     */
    open val waitingRoom: ArrayList<RoomHostSession> = arrayListOf()

    /* ------------------------------------------------- public actions ------------------------------------------------- */

    open suspend fun acceptAllWaitingRequests() {
        // Without any permission only a warning is logged; nothing is sent and the list is left as
        // it is.
        if (!selfState.hasAnyPermission()) {
            MeetingLogger.warn("WaitlistController::acceptAllWaitingRequests::self cannot accept requests")
            return
        }

        if (waitingRoom.isEmpty()) {
            MeetingLogger.info("WaitlistController::acceptAllWaitingRequests::waiting room empty")
            return
        }

        // The batch is sent from a snapshot, so sessions added while the call is suspended are not
        // part of it and stay waiting.
        val waitingCopy = waitingRoom.toList()
        when (val result = sendBatchAcceptance(waitingCopy)) {
            is Result.Success -> {
                // The success value is taken as the accepted sessions, and each one is removed and
                // announced separately, so accepting three sessions gives three onAccepted events
                // and three participant refreshes.
                @Suppress("UNCHECKED_CAST")
                (result.value as List<RoomHostSession>).forEach { participant ->
                    waitingRoom.remove(participant)
                    notifyListeners { listenerInterface ->
                        listenerInterface.onAccepted(participant)
                    }
                }
            }
            is Result.Failure -> {
                MeetingLogger.error("WaitlistController::acceptAllWaitingRequests::${result.value}")
            }
        }
    }

    open suspend fun acceptWaitlistedRequest(participant: RoomHostSession) {
        if (!selfState.hasAnyPermission()) {
            MeetingLogger.warn("WaitlistController::acceptWaitlistedRequest::self cannot accept request")
            return
        }

        val result = sendAcceptance(participant)
        // A failed send leaves the session in the list with no listener event, so it still shows
        // as waiting.
        if (result is Result.Failure) {
            MeetingLogger.error("WaitlistController::acceptWaitlistedRequest::failed for ${participant.id}::${result.value}")
            return
        }

        waitingRoom.remove(participant)
        notifyListeners { listenerInterface ->
            listenerInterface.onAccepted(participant)
        }
    }

    open suspend fun rejectWaitlistedRequest(participant: RoomHostSession) {
        if (!selfState.hasAnyPermission()) {
            MeetingLogger.warn("WaitlistController::rejectWaitlistedRequest::self cannot reject request")
            return
        }

        val result = sendRejection(participant)
        if (result is Result.Failure) {
            MeetingLogger.error("WaitlistController::rejectWaitlistedRequest::failed for ${participant.id}::${result.value}")
            return
        }

        // Removal and onRejected happen only after sendRejection returns without failure, as on
        // the accept path.
        waitingRoom.remove(participant)
        notifyListeners { listenerInterface ->
            listenerInterface.onRejected(participant)
        }
    }

    /**
     * Subclasses perform the actual send; the Result they return decides whether the local list
     * changes.
     */
    protected abstract suspend fun sendBatchAcceptance(participants: List<RoomHostSession>): Result
    protected abstract suspend fun sendAcceptance(participant: RoomHostSession): Result
    protected abstract suspend fun sendRejection(participant: RoomHostSession): Result

    protected fun addParticipant(
        id: String,
        userId: String,
        displayName: String,
        customId: String?,
        presetName: String?,
        presetCustomId: String?
    ) {
        // A null presetName becomes an empty string, and all flags start false.
        val candidate = RoomHostSession(
            id = id,
            userId = userId,
            name = displayName,
            customId = customId,
            isLocalParticipant = false,
            presetCustomId = presetCustomId,
            flags = ParticipantFlags(false, false, false),
            presetName = presetName ?: "",
            selfHostPermissions = selfState.host,
            participantController = participantController,
            hostController = hostController
        )

        // A session whose id is already waiting is dropped silently, so repeated add calls produce
        // one entry and one onAdded.
        if (waitingRoom.any { it.id == candidate.id }) return

        waitingRoom.add(candidate)
        notifyListeners { listener ->
            listener.onAdded(candidate)
        }
    }

    /**
     * Changes local state only, with no send call; an unknown id is ignored without any event.
     */
    protected fun acceptPeer(peerId: String) {
        val pending = waitingRoom.firstOrNull { it.id == peerId } ?: return
        waitingRoom.remove(pending)
        notifyListeners { listenerInterface ->
            listenerInterface.onAccepted(pending)
        }
    }

    /**
     * Works like acceptPeer but reports onRemoved, which keeps it distinct from a rejection made
     * through rejectWaitlistedRequest.
     */
    protected fun removePeer(peerId: String) {
        val pending = waitingRoom.firstOrNull { it.id == peerId } ?: return
        waitingRoom.remove(pending)
        notifyListeners { listenerInterface ->
            listenerInterface.onRemoved(pending)
        }
    }

    // Every waitlist change also refreshes the participant listeners.
    override fun notifyListeners(event: (WaitlistListener) -> Unit) {
        // Waitlist listeners run first, then participant listeners get a fresh RoomParticipants
        // built around this controller, so they read the list after the change.
        super.notifyListeners(event)
        participantController.notifyListeners { listener ->
            listener.onParticipantsUpdated(
                RoomParticipants(
                    participantController = participantController,
                    hostController = hostController,
                    waitlistController = this
                )
            )
        }
    }
}
