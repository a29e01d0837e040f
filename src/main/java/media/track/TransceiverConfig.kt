/*
 * Bundles transceiver settings: direction, optional ICE servers and policy, attributes, send
 * encodings and a suspend handler for track events.
 */
package media.track

import com.evtavia.webrtckmp.IceServer
import com.evtavia.webrtckmp.IceTransportPolicy
import com.evtavia.webrtckmp.RtpTransceiverDirection as Direction
import com.evtavia.webrtckmp.TrackEvent

/**
 * Only direction and onTrackHandler are non-null; sendEncodings is private and untyped.
 */
class TransceiverConfig constructor(val direction: Direction, 
        val iceServers: List<IceServer>?, 
        val iceTransportPolicy: IceTransportPolicy?, 
        val attributes: Map<String, Any?>?, 
        private val sendEncodings: Any?, 
        val onTrackHandler: suspend (TrackEvent) -> Unit)
