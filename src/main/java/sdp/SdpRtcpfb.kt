package sdp

/*
 * a=rtcp-fb:<payload> <param1> <param2>
 */
data class SdpRtcpfb(val payload: String, val type: String, val subtype: String?)
