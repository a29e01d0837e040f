package socket2

import app.socket.ConnectionState

/** Receives the connection state changes of a [SocketService]. */
interface StateListener {
    fun onStateChanged(newState: ConnectionState)
}
