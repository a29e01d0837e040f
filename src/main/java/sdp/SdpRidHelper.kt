package sdp

/**
 * Inline-class wrapper giving a single String its own distinct compile-time type.
 */
inline class SdpRidHelper(val value: String)
