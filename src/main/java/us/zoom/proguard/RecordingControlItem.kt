/*
 * Describes the recording control bar through RecordingControlItem, which RecordingControlState
 * fills from a paused flag, a recording flag and four click actions. The click getters return the
 * stored lambda instead of calling it, so the caller must invoke the result to act.
 */
package us.zoom.proguard

/** What the recording control bar shows and what its buttons do. */
interface RecordingControlItem {
    fun onResumeClick(): () -> Unit
    fun onPauseClick(): () -> Unit
    fun onStopClick(): () -> Unit
    fun onStartClick(): () -> Unit
    fun isPaused(): Boolean
    fun isRecording(): Boolean
}

class RecordingControlState(
    private val paused: Boolean,
    private val recording: Boolean,
    private val onResume: () -> Unit,
    private val onPause: () -> Unit,
    private val onStop: () -> Unit,
    private val onStart: () -> Unit,
) : RecordingControlItem {
    override fun onResumeClick() = onResume
    override fun onPauseClick() = onPause
    override fun onStopClick() = onStop
    override fun onStartClick() = onStart
    override fun isPaused() = paused
    override fun isRecording() = recording
}
