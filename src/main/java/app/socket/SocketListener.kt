package app.socket

import app.message.ClientMessage

/**
 * Every callback has an empty default body, so implementers override only the events they need.
 * onClosed takes a non-null reason, while CloseStatus.reason is nullable.
 */
interface SocketListener {
    /**
     * Invoked when the WebSocket connection has been established.
     */
    fun onConnected(client: SocketClient) {}

    /**
     * Invoked when a message is received from the WebSocket server.
     * @param message The message received from the server.
     */
    fun onMessage(client: SocketClient, message: SocketMessage) {}

    /**
     * Invoked when the WebSocket connection has been closed.
     */
    fun onClosed(client: SocketClient, code: Int, reason: String) {}

    /**
     * Invoked when the WebSocket connection has an exception.
     */
    fun onError(client: SocketClient, exception: Exception) {}

    /**
     * Invoked when the WebSocket connection is undergoing a state change.
     */
    fun onStateChanged(client: SocketClient, newState: ConnectionState) {}

    fun onFrame(
        client: SocketClient,
        message: ClientMessage,
    ) {}
}
