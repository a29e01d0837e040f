package controller

import app.meeting5.MediaConnectionState
import app.meeting5.MediaTransport
import app.meeting5.RoomListener

/**
 * The connection state of the media room's two transports, and the listener that the meta
 * controller sets for their changes.
 */
class MediaRoom : RoomListener {
    private var listener: ((MediaTransport, MediaConnectionState.TransportConnectionState) -> Unit)? = null

    var state: MediaConnectionState = MediaConnectionState.createDefault()
        private set

    /** Both transports start over as new. */
    fun initialize() {
        state = MediaConnectionState.createDefault()
    }

    override fun setMediaConnectionListener(
        listener: ((MediaTransport, MediaConnectionState.TransportConnectionState) -> Unit)?
    ) {
        this.listener = listener
    }

}
