package sdp

/**
 * Inline-class wrapper for one String; any value, empty included, is accepted as is.
 */
inline class SdpTokenHelper(val value: String)
