package socket.payload

import kotlinx.serialization.Serializable

/** Base of the JSON payload models carried by room socket events. */
@Serializable
abstract class SocketPayload
