package socket.payload.inbound

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The device block the room socket sends with a peer; the meeting kit reads none of its fields. */
@Serializable
@SerialName("com.mireto.realtimekit.socket.events.payloadmodel.inbound.Device")
class Device
