package connection

/** State of the meeting's room socket connection, as its listeners see it. */
enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    DISCONNECTED,
    FAILED
}
