package sdp

/**
 * Wraps a single String in an inline class with no added behaviour.
 */
inline class SdpTimingHelper(val value: String)
