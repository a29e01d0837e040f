package app.recording

import app.meeting2.BaseListener

/**
 * Listener for recording state changes.
 */
interface RecordingStateListener : BaseListener {
    /**
     * The empty default body makes overriding optional for implementers.
     */
    fun onStateChanged(oldState: RecordingState, newState: RecordingState) {}
}
