package app.recording

import app.meeting2.BaseCommands
import app.meeting3.ResultDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * User-facing intent API for the Recording domain.
 *
 * All methods accept an [onResult] callback. Results are delivered on the main thread.
 */
class RecordingCommands internal constructor(
    internal val controller: RecordingController,
    private val serialScope: CoroutineScope,
) : BaseCommands() {

    private val controllerRef = controller

    // Main-thread scope used by ResultDispatcher, separate from serialScope
    private val internalScope = MainScope()

    /** Current recording state snapshot. */
    val state: RecordingState get() = controller.state

    /** Start recording. Result delivered via [onResult]. */
    fun start(onResult: (RecordingError?) -> Unit) {
        // The controller call runs in serialScope, never on the caller's thread.
        serialScope.launch {
            val result = controller.start()
            // Dispatching through internalScope puts onResult on the main thread, whatever thread
            // serialScope uses.
            with(ResultDispatcher) { internalScope.launch(result) { onResult(it as RecordingError?) } }
        }
    }

    /** Stop recording. Result delivered via [onResult]. */
    fun stop(onResult: (RecordingError?) -> Unit) {
        serialScope.launch {
            // Same split as start, with work in serialScope and the result delivered on main.
            val result = controller.stop()
            with(ResultDispatcher) { internalScope.launch(result) { onResult(it as RecordingError?) } }
        }
    }
}
