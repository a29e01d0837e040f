package socket2

/** Gives the numeric id that a media socket event travels under. */
class EventIdProvider {
    fun getEventId(event: SocketEventId): Int = event.id
}
