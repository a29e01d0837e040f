/*
 * Stops screen sharing with a disconnect reason. Only when that call reports a notification was
 * sent does it tell the media manager the producer disconnected.
 */
package app.media2

import app.participant2.SelfController
import kotlinx.coroutines.CoroutineScope

internal class ProducerDisconnectAction(
    private val room: RoomMediaController,
    private val selfController: SelfController
) : CoroutineAction {
    override suspend fun invoke(scope: CoroutineScope) {
        val sentNotification = room.stopScreenShare("Produce_Disconnected")
        if (sentNotification) {
            selfController.getMediaManager().onProducerDisconnected()
        }
    }
}
