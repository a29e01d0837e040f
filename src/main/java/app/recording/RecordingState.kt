package app.recording

/**
 * Enum representing the recording state.
 */
enum class RecordingState {
    IDLE, STARTING, RECORDING, PAUSED, STOPPING;

    /**
     * The empty companion lets extension functions be declared on RecordingState itself.
     */
    companion object
}
