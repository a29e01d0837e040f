package app.media2

import com.evtavia.webrtckmp.MediaStreamTrackKind
import com.evtavia.webrtckmp.VideoTrack
import consumer.MediaConsumer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import socket.payload.inbound.WebSocketConsumerPausedModel
import socket.payload.inbound.WebSocketConsumerResumedModel
import socket.payload.inbound.WebSocketPeerMuteModel

// Top-level: once the consumer is ready, updates the matching participant's media state and starts the consumer
internal class TrackCleanupAction(
    private val job: CompletableDeferred<Any>,
    private val room: RoomMediaController
) : CoroutineAction {
    override suspend fun invoke(scope: CoroutineScope) {
        // This only registers the handler, so invoke returns without waiting for the consumer.
        job.invokeOnCompletion {
            handleCompletion(job, room, it)
        }
    }

    companion object {

        private fun handleCompletion(job: CompletableDeferred<Any>, room: RoomMediaController, error: Throwable?) {
            // A failed or cancelled deferred leaves every session unchanged, and the consumer is
            // not started.
            error ?: kotlin.run {
                // The deferred must complete with a MediaConsumer, or this cast throws.
                val consumer = job.getCompleted() as MediaConsumer

                // A consumer whose peer has no session is never started.
                room.hostSessions.sessions.firstOrNull { it.getId() == consumer.getPeerId() }?.let {
                    if (consumer.getTrack().kind == MediaStreamTrackKind.Video) {
                        // Only a Boolean true marks screen share. Missing appData or key counts as
                        // camera.
                        val isScreenShare = consumer.getAppData()?.get("screenShare") == true

                        if (isScreenShare) {
                            room.hostSessions.sessions.firstOrNull { session ->
                                session.getId() == it.getId()
                            }?.let { session ->
                                session.setScreenShareTrack(consumer.getTrack() as VideoTrack)
                                room.getControllerContainer().getParticipantController().onScreenShareUpdated(session)
                            }
                        } else {
                            // The camera flag mirrors the pause state before the matching resumed
                            // or paused event is raised.
                            it.setCameraEnabled(!consumer.isPaused())
                            it.setVideoTrack(consumer.getTrack() as VideoTrack)
                            if (it.getCameraEnabled())
                                room.getControllerContainer().getParticipantController()
                                    .onConsumerResumed(WebSocketConsumerResumedModel(it.getId()))
                            else {
                                room.getControllerContainer().getParticipantController()
                                    .onConsumerPaused(WebSocketConsumerPausedModel(it.getId()))
                            }
                        }

                    } else {
                        // Screen-share audio leaves the mic flag alone, but the consumer is still
                        // started.
                        val isScreenShare = consumer.getAppData()?.get("screenShare") == true
                        if (isScreenShare.not()) {
                            it.setMicEnabled(!consumer.isPaused())
                            if (it.getMicEnabled())
                                room.getControllerContainer().getParticipantController()
                                    .onPeerUnmuted(WebSocketPeerMuteModel(it.getId()))
                            else
                                room.getControllerContainer().getParticipantController()
                                    .onPeerMuted(WebSocketPeerMuteModel(it.getId()))
                        }
                    }
                    // Starts only after the session state and controller events above are updated.
                    room.startConsumer(consumer)
                }
            }
        }

    }

}
