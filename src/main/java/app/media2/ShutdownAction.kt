package app.media2

import kotlinx.coroutines.CoroutineScope

// Top-level: disables the mic and releases its handler

internal class ShutdownAction(private val room: RoomMediaController) : CoroutineAction {

    override suspend fun invoke(scope: CoroutineScope) {
        room.disableMic()
        // Clearing the handler after stop leaves later callers seeing null.
        room.micHandler?.stop()
        room.micHandler = null
    }

}
