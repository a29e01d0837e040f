package app.socket

/** Where the websocket session of a SocketClient stands. */
enum class ReadyState {
    CONNECTING,
    OPEN,
    CLOSING,
    CLOSED
}
