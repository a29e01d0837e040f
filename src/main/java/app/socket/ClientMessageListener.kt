package app.socket

import app.message.ClientMessage

/** Hears the frames that a SocketClient receives under one event id. */
interface ClientMessageListener {
    fun onResponse(client: SocketClient?, receivedEvent: Int, message: ClientMessage)
}
