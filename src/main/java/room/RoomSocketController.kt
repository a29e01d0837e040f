package room

import app.media.edge.KickAllPeersRequest
import app.media.edge.KickPeerRequest
import app.meeting5.SocketStateListener
import observability.MeetingLogger
import app.socket.ConnectionState as SocketState
import connection.ConnectionState
import controller.Controller
import kotlinx.coroutines.CoroutineScope
import socket.SocketHandler
import socket2.SocketEventName
import socket2.StateListener

/**
 * The room socket as the meeting sees it: joins the room through the node's handler, sends the
 * host's kicks, and reports the socket's connection changes to one listener in the order they come.
 */
class RoomSocketController(
    private val handler: SocketHandler,
    private val controller: Controller,
    scope: CoroutineScope,
) : SocketStateListener {
    private var listener: ((ConnectionState) -> Unit)? = null

    init {
        controller.getSocket().addGlobalListener(object : StateListener {
            override fun onStateChanged(newState: SocketState) {
                val state = toConnectionState(newState) ?: return
                listener?.invoke(state)
            }
        })
    }

    override fun setSocketConnectionListener(listener: ((ConnectionState) -> Unit)?) {
        this.listener = listener
    }

    suspend fun joinRoom() {
        handler.joinRoom(controller.selfController())
    }

    /** Removes every peer from the room; a socket failure reaches the caller. */
    suspend fun kickAll() {
        MeetingLogger.info("RoomSocketController::kickAll")
        controller.getSocket().request(SocketEventName.KICK_ALL.id, KickAllPeersRequest().encode())
    }

    suspend fun kickPeer(peerId: String) {
        MeetingLogger.info("RoomSocketController::kickPeer $peerId")
        controller.getSocket().request(SocketEventName.KICK.id, KickPeerRequest(peerId).encode())
    }

    /**
     * Mapped by when SocketClient emits each state: ConnectedState as a session starts opening,
     * ConnectingState once it is open, ClosedState after a reconnect succeeded and ClosingState
     * after every reconnect attempt failed. Each reconnect attempt reports RECONNECTING once; the
     * loop's start, a single failed attempt and a failed connect (IdleState) report nothing.
     */
    private fun toConnectionState(state: SocketState): ConnectionState? = when (state) {
        SocketState.ConnectedState -> ConnectionState.CONNECTING
        SocketState.ConnectingState, SocketState.ClosedState -> ConnectionState.CONNECTED
        is SocketState.AttemptingReconnect -> ConnectionState.RECONNECTING
        SocketState.ClosingState -> ConnectionState.FAILED
        is SocketState.Disconnected -> ConnectionState.DISCONNECTED
        SocketState.ReconnectingState, is SocketState.ReconnectAttemptFailed, SocketState.IdleState -> null
    }
}
