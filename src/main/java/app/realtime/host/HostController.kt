/*
 * Lets a host mute one participant's audio or video, mute everyone's audio, pin or unpin a
 * participant for the whole meeting, and remove one or all participants. Mute and pin calls encode
 * a request message with its ADAPTER and push it through the socket service under an event id from
 * the provider. Mute calls wait for a reply and treat only a "success" status as done; pin calls
 * only send, so they succeed whenever the send does not throw. Removals go to the media room
 * controller first and then to the room socket controller, and every failure is logged and
 * returned as Result.Failure instead of being thrown.
 */
package app.realtime.host

import app.media.MediaKind
import app.media.edge.HostControlAllPeersRequest
import app.media.edge.HostControlAllResponse
import app.media.edge.HostControlPeerRequest
import app.media.edge.HostControlPeerResponse
import app.media.edge.PinPeerRequest
import room.RoomSocketController
import app.meeting3.Result
import app.media2.RoomMediaController
import app.participant.Participant
import com.mireto.realtimekit.platform.VideoView
import app.preset.SelfHostPermissions
import observability.MeetingLogger
import socket2.EventIdProvider
import socket2.SocketEventId
import socket2.SocketService

/**
 * Holds no mutable state of its own, so its methods depend only on the injected services and can
 * be called in any order.
 */
class HostController(
    private val mediaSocketEventIdProvider: EventIdProvider,
    private val selfHostPermissions: SelfHostPermissions,
    private val socketService: SocketService,
    private val mediaRoomController: RoomMediaController,
    private val roomSocketHandler: RoomSocketController,
    ) : HostControl {

        /**
         * A null reply, any status other than "success", or any exception inside
         * hostControlForPeer all lead to VideoMuteFailed.
         */
        override suspend fun muteVideo(peerId: String): Result {
            MeetingLogger.debug("RealtimeKitHost::muteVideo::$peerId")
            val muted = hostControlForPeer(
                peerId = peerId,
                kind = MediaKind.Video
            )
            return if (muted) Result.Success(Unit) else Result.Failure(Error.VideoMuteFailed())
        }
        /**
         * Follows the same path as muteVideo, but sets audioOff and reports MuteFailed.
         */
        override suspend fun muteAudio(peerId: String): Result {
            MeetingLogger.debug("RealtimeKitHost::muteAudio::$peerId")
            val muted = hostControlForPeer(
                peerId = peerId,
                kind = MediaKind.Audio
            )
            return if (muted) Result.Success(Unit) else Result.Failure(Error.MuteFailed())
        }

        override suspend fun muteAllAudio(mute: Boolean?): Result {
            MeetingLogger.debug("RealtimeKitHost::muteAllAudio::")

            // Sends one all-peers request with audioOff true and both video flags false.
            val muted = hostControlForAll(
                kind = MediaKind.Audio
            )
            return if (muted) Result.Success(Unit) else Result.Failure(Error.MuteFailed())
        }

        override suspend fun pinPeer(peerId: String): Result {
            MeetingLogger.debug("RealtimeKitHost::pinPeer::$peerId")
            // Success here only means the send did not throw, because no reply is awaited.
            val sent = pinPeerRequest(peerId)
            return if (sent) Result.Success(Unit) else Result.Failure(Error.PinFailed())
        }
        override suspend fun unpinPeer(): Result {
            MeetingLogger.debug("RealtimeKitHost::unpinPeer::")
            // Falls back to the default empty id, which clears the pin.
            val sent = pinPeerRequest()
            return if (sent) Result.Success(Unit) else Result.Failure(Error.PinFailed())
        }

        override suspend fun kickAll(): Result {
            MeetingLogger.debug("RealtimeKitParticipants::kickAll")

            // Permission is checked before any side effect, so a refused caller changes nothing in
            // media or socket state.
            if (!selfHostPermissions.canRemoveParticipants()) {
                MeetingLogger.warn("HostController::kickAll::self not permitted")
                return Result.Failure(Error.Error("Unauthorized: User does not have permission to kick peers."))
            }
            return try {
                // If kickAllPeers throws, roomSocketHandler.kickAll never runs, and the exception
                // message ends up in the failure text.
                mediaRoomController.kickAllPeers()
                roomSocketHandler.kickAll()
                Result.Success(Unit)
            } catch (e: Exception) {
                MeetingLogger.errorWithCause("RealtimeKitParticipants::kickAll::failed", e)
                Result.Failure(Error.Error("RealtimeKitParticipants::kick_all_failed:${e.message}"))

            }
        }

        override suspend fun kickPeer(peerId: String): Result {
            MeetingLogger.debug("RealtimeKitParticipant::kickPeer::$peerId")
            return try {
                // Media removal runs first: a throw here skips the socket kick, while a throw from
                // kickPeer leaves the media removal already done.
                mediaRoomController.removePeer(peerId)
                roomSocketHandler.kickPeer(peerId)
                Result.Success(Unit)
            } catch (e: Exception) {
                MeetingLogger.errorWithCause("RealtimeKitParticipant::kickPeer::failed", e)
                Result.Failure(Error.Error("RealtimeKitParticipant::kick_peer_failed::${e.message}"))
            }
        }


    /** The view that shows a participant's camera, as the meeting's video views keep it. */
    internal fun participantView(participant: Participant): VideoView =
        mediaRoomController.getControllerContainer().platformUtilsProvider.videoUtils.getParticipantView(participant)

    private suspend fun hostControlForAll( kind: MediaKind): Boolean {
            MeetingLogger.debug("RealtimeKitHost::hostControlForAll::kind::${kind.name}")

            return try {

                // Each flag is set only when it matches the kind. For example, Audio gives
                // audioOff true and videoOff false, and screen video is never turned off here.
                val request = HostControlAllPeersRequest(
                    audioOff = kind == MediaKind.Audio,
                    videoOff = kind == MediaKind.Video,
                    screenVideoOff = false

                )

                val encode = HostControlAllPeersRequest.ADAPTER.encode(request)
                val response = socketService.request(event = mediaSocketEventIdProvider.getEventId(SocketEventId.HOST_CONTROL_ALL_PEERS), payload = encode)

                // A null reply yields false. A reply that is not a ByteArray fails the cast inside
                // the try, is logged, and also yields false. The status must equal "success"
                // exactly.
                response?.let {
                    HostControlAllResponse.ADAPTER.decode(it as ByteArray).status == "success"
                } ?: false
            } catch (e: Exception) {
                MeetingLogger.errorWithCause("HostSocketService::host_control_for_all_failed::", e)
                false
            }
        }

        private suspend fun hostControlForPeer(peerId: String, kind: MediaKind): Boolean {
        MeetingLogger.debug("RealtimeKitHost::hostControlForPeer::kind::${kind.name}::$peerId")

        return try {

            // Uses the same flag mapping as the all-peers request, plus the target peerId.
            val request = HostControlPeerRequest(
                peerId = peerId,
                audioOff = if (kind == MediaKind.Audio) true else false,
                videoOff = if (kind == MediaKind.Video) true else false,
                screenVideoOff = false

            )

            val encode = HostControlPeerRequest.ADAPTER.encode(request)
            val response = socketService.request(event = mediaSocketEventIdProvider.getEventId(SocketEventId.HOST_CONTROL_PEER), payload = encode)

            response?.let {
                HostControlPeerResponse.ADAPTER.decode(it as ByteArray).status == "success"
            } ?: false
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("HostSocketService::host_control_for_peer_failed::", e)
            false
        }
    }

        // An empty peer id clears the global pin.
        private suspend fun pinPeerRequest(peerId: String = ""): Boolean {
        return try {
            // Uses send rather than request, so no response is decoded. Only an exception from
            // encoding or sending turns the result false.
            socketService.send(event = mediaSocketEventIdProvider.getEventId(SocketEventId.GLOBAL_PIN_PEER), payload = PinPeerRequest.ADAPTER.encode(PinPeerRequest(peerId)))
            true
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("HostSocketService::pin_peer_failed::", e)
            false
        }
    }



}
