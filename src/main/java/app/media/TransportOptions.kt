package app.media

import com.evtavia.webrtckmp.IceServer
import com.evtavia.webrtckmp.IceTransportPolicy
import com.evtavia.webrtckmp.RtpTransceiverDirection
import media.track.MediaHandler

/** What a transport is made from: the ICE servers and policy, the peer-connection settings, who owns it and its metadata. */
class TransportParams(
    val iceServers: List<IceServer>?,
    val iceTransportPolicy: IceTransportPolicy? = null,
    val attributes: Map<String, Any?>? = null,
    val owner: Any? = null,
    val metadata: Map<String, Any?>? = null,
)

/** A transport's settings: its id, direction and handler factory, then the [TransportParams] it was made from. */
class TransportOptions(
    val sessionId: String,
    val direction: RtpTransceiverDirection,
    val handlerFactory: () -> MediaHandler,
    val iceServers: List<IceServer>,
    val iceTransportPolicy: IceTransportPolicy?,
    val attributes: Map<String, Any?>?,
    val extra: Any?,
    val metadata: Map<String, Any?>?,
)
