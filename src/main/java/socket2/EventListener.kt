package socket2

/** Receives the socket frames of one event id that a [SocketService] delivers. */
interface EventListener {
    fun onEvent(event: Int, messageId: String?, payload: ByteArray?)
}
