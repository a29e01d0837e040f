package app.meeting5

import connection.ConnectionState

/** Reports the room socket's connection changes to one listener. */
interface SocketStateListener {
    fun setSocketConnectionListener(listener: ((ConnectionState) -> Unit)?)
}
