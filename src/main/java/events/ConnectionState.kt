package events

/** Connection state of a media transport, as reported by its peer connection. */
enum class ConnectionState {
    New,
    Connecting,
    Connected,
    Disconnected,
    Failed,
    Closed
}
