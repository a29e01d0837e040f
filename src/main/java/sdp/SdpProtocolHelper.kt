package sdp

/**
 * Wraps one String in an inline class; the value passes through unchecked.
 */
inline class SdpProtocolHelper(val value: String)
