/*
 * Waits for a consumer creation result, then copies the new consumer's state into the session with
 * the same peer id and starts the consumer. invoke only registers a completion handler and
 * returns, and handleCompletion does the work later. A video consumer sets either the session's
 * screen share track or its camera track and camera state, while audio that is not screen share
 * sets the mic state. Each branch notifies the participant controller before startConsumer runs.
 */
package app.media2

import com.evtavia.webrtckmp.MediaStreamTrackKind
import com.evtavia.webrtckmp.VideoStreamTrack as VideoTrack
import media.LocalTrack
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
        // The handler runs when the deferred completes, or at once if it has already completed, so
        // invoke never suspends waiting for the result.
        job.invokeOnCompletion {
            handleCompletion(job, room, it)
        }
    }

    companion object {

        private fun handleCompletion(job: CompletableDeferred<Any>, room: RoomMediaController, error: Throwable?) {
            // The block runs only on normal completion, so a cancelled or exceptionally completed
            // job does nothing.
            error ?: kotlin.run {
                // A consume that timed out completes with its ConsumerCreationException and starts nothing.
                val consumer = job.getCompleted() as? MediaConsumer ?: return@run

                // If no session matches, there is no state update and startConsumer is not called.
                room.hostSessions.firstOrNull { it.id == consumer.peerId }?.let {
                    if (consumer.track.kind == MediaStreamTrackKind.Video) {
                        // Only a Boolean true under the screenShare key counts. A missing map or
                        // any other value takes the camera path.
                        val isScreenShare = consumer.appData?.get("screenShare") == true

                        if (isScreenShare) {
                            room.hostSessions.firstOrNull { session ->
                                session.id == it.id
                            }?.let { session ->
                                session.screenShareTrack = LocalTrack((consumer.track as VideoTrack).native)
                                room.getControllerContainer().participantController.onScreenShareUpdated(session)
                            }
                        } else {
                            // The camera state follows the consumer's pause flag, and it decides
                            // whether the resumed or the paused event is sent.
                            it.cameraEnabled = !consumer.isPaused
                            it.videoTrack = LocalTrack((consumer.track as VideoTrack).native)
                            if (it.cameraEnabled)
                                room.getControllerContainer().participantController
                                    .onConsumerResumed(WebSocketConsumerResumedModel(it.id))
                            else {
                                room.getControllerContainer().participantController
                                    .onConsumerPaused(WebSocketConsumerPausedModel(it.id))
                            }
                        }

                    } else {
                        // Screen-share audio leaves the mic state and mute events unchanged, but
                        // it still reaches startConsumer.
                        val isScreenShare = consumer.appData?.get("screenShare") == true
                        if (isScreenShare.not()) {
                            it.micEnabled = !consumer.isPaused
                            if (it.micEnabled)
                                room.getControllerContainer().participantController
                                    .onPeerUnmuted(WebSocketPeerMuteModel(it.id))
                            else
                                room.getControllerContainer().participantController
                                    .onPeerMuted(WebSocketPeerMuteModel(it.id))
                        }
                    }
                    // Runs after the state updates and notifications above, for every consumer
                    // whose peer has a session.
                    room.startConsumer(consumer)
                }
            }
        }

    }

}
