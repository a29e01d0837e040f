package app.media.room

/** Joins the local peer to the media room of a node. */
interface MediaSocketHandler {
    suspend fun joinRoom(peerId: String, roomUuid: String, hidden: Boolean)
}
