package sdp

/**
 * Inline class around one String, so it is typed apart from plain text.
 */
inline class SdpMid(val value: String)
