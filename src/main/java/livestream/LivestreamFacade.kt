package livestream

import controller.RoomClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Public Facade for managing a Livestream within an active meeting.
 * This allows starting and stopping the livestream.
 */
class LivestreamFacade(
    private val controller: RoomClient
) {
    /**
     * All calls run one at a time, but calls can still interleave at suspension points. This class
     * never cancels the scope.
     */
    private val scope: CoroutineScope = CoroutineScope(
        Dispatchers.IO.limitedParallelism(1)
    )

    /**
     * The current state of the livestream.
     */
    val state: LivestreamState
        get() = controller.livestreamController.getLivestreamData().state

    /**
     * Start the livestream.
     */
    fun start() {
        // Returns at once. The outcome arrives as a state change, not as a result of this call.
        scope.launch {
            controller.livestreamController.startStream()
        }
    }

    /**
     * Stop an active livestream.
     */
    fun stop() {
        scope.launch {
            controller.livestreamController.stopStream()
        }
    }
}
