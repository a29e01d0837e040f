/*
 * Disables the room's camera when invoked, and does not use the scope.
 */
package app.media2

import kotlinx.coroutines.CoroutineScope

internal class StopAction(private val room: RoomMediaController) : CoroutineAction {
    override suspend fun invoke(scope: CoroutineScope) {
        room.disableCam()
    }
}
