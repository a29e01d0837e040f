package app.meeting5

/** Reports the media transports' connection changes to one listener. */
interface RoomListener {
    fun setMediaConnectionListener(
        listener: ((MediaTransport, MediaConnectionState.TransportConnectionState) -> Unit)?
    )
}
