package sdp

/**
 * Pairs a payload String with a Long value; the payload itself is not numeric here.
 */
data class SdpRtcpfbtrrint(val payload: String, val value: Long)
