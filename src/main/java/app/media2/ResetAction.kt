/*
 * Turns off screen sharing on the room controller when invoked.
 */
package app.media2

import kotlinx.coroutines.CoroutineScope

internal class ResetAction(private val room: RoomMediaController) : CoroutineAction {


    override suspend fun invoke(scope: CoroutineScope) {

        room.disableScreenShare()
    }
}
