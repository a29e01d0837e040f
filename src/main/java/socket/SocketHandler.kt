package socket

import app.participant2.SelfController

/** Joins the room socket for the local participant on one kind of media node. */
interface SocketHandler {
    suspend fun joinRoom(self: SelfController) {
        self.joinSocketRoomExt()
    }
}
