package producer

import webrtc.MediaTrack
import webrtc.RtpCapabilities

/**
 * Every field except stream may be null.
 */
class ProducerSendParams(
    val track: MediaTrack?,
    val stream: RtpCapabilities,
    val codecs: List<Any?>?,
    val headerExtensions: List<Any?>?,
    val simulcast: Boolean?,
    val svc: Boolean?,
    val dtx: Boolean?,
    val appData: Map<String, Any?>?
)
