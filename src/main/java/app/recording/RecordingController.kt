/*
 * Drives a meeting's recording through the API client and sends each state change to registered
 * listeners. Subclasses wire up their event source in onStartListening, which startListening runs.
 * They then report pause, peer join and peer leave through the protected callbacks, and these set
 * state. start and stop check the permitted flag before calling the API. recordingInfo carries the
 * handle from start, or a fetched active one, into stop.
 */
package app.recording

import app.meeting2.BaseController
import app.meeting3.Result
import app.preset.RecordingInfo
import network.api.DyteApiClient
import observability.MeetingLogger
import kotlinx.coroutines.CoroutineScope

abstract class RecordingController(
    private val apiClient: DyteApiClient,
    private val permitted: Boolean,
    private val scope: CoroutineScope
) : BaseController<RecordingStateListener>() {
    var state: RecordingState = RecordingState.IDLE
        /**
         * Setting an equal value does nothing, so listeners hear only real transitions with old
         * and new states. For example, IDLE to STARTING notifies once, and a second STARTING
         * notifies no one.
         */
        private set(value) {
            val oldState = field
            if (oldState == value) return
            field = value
            notifyListeners { notifyStateChange(oldState, value, it) }
        }

    /**
     * Handle passed to stopRecording. It is null until start succeeds or stop fetches one, and it
     * is cleared when the recording peer leaves.
     */
    private var recordingInfo: RecordingInfo? = null


    private fun notifyStateChange(oldState: RecordingState, value: RecordingState, it: RecordingStateListener) {
        it.onStateChanged(oldState, value)
    }


    fun startListening() {
        onStartListening()
    }

    protected fun onRecordingPaused() {
        MeetingLogger.info("RealtimeKitRecording::onRecordingPaused::")
        state = RecordingState.PAUSED
    }

    protected fun onRecordingPeerJoined() {
        MeetingLogger.info("RealtimeKitRecording::onRecordingPeerJoined::")
        state = RecordingState.RECORDING
    }

    protected fun onRecordingPeerLeft() {
        MeetingLogger.info("RealtimeKitRecording::onRecordingPeerLeft::")
        // The recording has ended; a later stop fetches whichever recording is active then.
        recordingInfo = null
        state = RecordingState.IDLE
    }


    suspend fun start(): Result {
        MeetingLogger.info("RealtimeKitRecording::start::")
        if (!permitted) {
            MeetingLogger.info("RealtimeKitRecording::start::not_permitted")
            return Result.Failure(RecordingError.PermissionDenied)
        }
        return try {
            // State stays STARTING after a successful call, because only onRecordingPeerJoined
            // moves it to RECORDING. On an exception it returns to IDLE.
            state = RecordingState.STARTING
            recordingInfo = apiClient.startRecording()
            Result.Success(Unit)
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RecordingController::start", e)
            state = RecordingState.IDLE
            Result.Failure(RecordingError.OperationFailed("Recording start exception."))
        }
    }

    suspend fun stop(): Result {
        MeetingLogger.info("RealtimeKitRecording::stop::")
        if (!permitted) {
            MeetingLogger.info("RealtimeKitRecording::stop::not_permitted")
            return Result.Failure(RecordingError.PermissionDenied)
        }
        // Stop is refused unless a recording peer has joined, so a STARTING or PAUSED state yields
        // RecordingNotFound.
        if (state != RecordingState.RECORDING) return Result.Failure(RecordingError.RecordingNotFound)
        return try {

            // A recording not started by this client, or begun after the one it started ended, has
            // to be fetched before it can be stopped
            val recordingInfo = this.recordingInfo ?: apiClient.getActiveRecording().also { this.recordingInfo = it }

            // Checked again because state may have changed while getActiveRecording suspended.
            if (state != RecordingState.RECORDING) return Result.Failure(RecordingError.RecordingNotFound)

            state = RecordingState.STOPPING
            this.apiClient.stopRecording(recordingInfo)
            state = RecordingState.IDLE
            Result.Success(Unit)
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("RealtimeKitRecording::stop", e)
            // Any exception restores RECORDING, including a failed fetch that happened before
            // STOPPING was set.
            state = RecordingState.RECORDING
            Result.Failure(RecordingError.OperationFailed("Recording stop exception."))
        }
    }

    /**
     * Runs once per startListening call. Events it hooks up should end in the protected callbacks
     * above.
     */
    protected abstract fun onStartListening()
}
