/*
 * Passes the stored consumer toggle request to the room's socket handler when invoked, and does
 * not use the coroutine scope.
 */
package app.media2

import app.media.edge.ConsumerToggleRequest
import kotlinx.coroutines.CoroutineScope

// Top-level: toggle a consumer over the socket
internal class SendAction(private val room: RoomMediaController, private val request: ConsumerToggleRequest) : CoroutineAction {
            override suspend fun invoke(scope: CoroutineScope) {
                room.socketHandler.toggleConsumer(request)
            }
        }
