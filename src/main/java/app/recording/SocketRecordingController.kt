/*
 * Drives the recording state from socket-service broadcasts instead of from direct calls. When
 * listening starts, three listener objects are registered on the socket, one each for the started,
 * stopped and paused events. Each listener decodes any payload with the generated adapter and then
 * calls the matching base-class hook to move the state. Errors are logged and swallowed.
 */
package app.recording

import kotlinx.coroutines.CoroutineScope
import network.api.DyteApiClient
import observability.MeetingLogger
import proto.TextFieldStyles
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService2

/**
 * Recording controller that follows recording state through socket-service broadcasts.
 */
internal class SocketRecordingController(
    apiClient: DyteApiClient,
    permitted: Boolean,
    private val socket: SocketService2,
    scope: CoroutineScope,
) : RecordingController(apiClient, permitted, scope) {

    /**
     * Each call registers the same three listener objects again under their event ids.
     */
    override fun onStartListening() {
        MeetingLogger.info("RealtimeKitRecording::using socket-service-recording::")

        // Listen for the started / stopped / paused recording broadcasts
        socket.addListener(SocketEventName.RECORDING_STARTED.id, recordingStartedListener)
        socket.addListener(SocketEventName.RECORDING_STOPPED.id, recordingStoppedListener)
        socket.addListener(SocketEventName.RECORDING_PAUSED.id, recordingPausedListener)
    }

    /**
     * A null payload skips decoding, so the hook still runs; only a payload that fails to decode
     * stops the state change.
     */
    private val recordingStartedListener: EventListener = object : EventListener {
        override fun onEvent(id: Int, name: String?, payload: ByteArray?) {
            try {
                // Decoding rejects a malformed payload before the state changes
                payload?.let { TextFieldStyles.ADAPTER.decode(it) }
                onRecordingPeerJoined()
            } catch (e: Exception) {
                // Any exception, from decoding or from the hook, is logged here, so the socket
                // callback never throws.
                MeetingLogger.error("RecordingController: Error in recording started broadcast $e")
            }
        }
    }

    private val recordingStoppedListener: EventListener = object : EventListener {
        override fun onEvent(id: Int, name: String?, payload: ByteArray?) {
            try {
                payload?.let { TextFieldStyles.ADAPTER.decode(it) }
                onRecordingPeerLeft()
            } catch (e: Exception) {
                MeetingLogger.error("RecordingController: Error in recording stopped broadcast $e")
            }
        }
    }

    /**
     * Follows the same decode-then-hook steps as the other two listeners, ending in the paused
     * hook.
     */
    private val recordingPausedListener: EventListener = object : EventListener {
        override fun onEvent(id: Int, name: String?, payload: ByteArray?) {
            try {
                payload?.let { TextFieldStyles.ADAPTER.decode(it) }
                onRecordingPaused()
            } catch (e: Exception) {
                MeetingLogger.error("RecordingController: Error in recording paused broadcast $e")
            }
        }
    }
}
