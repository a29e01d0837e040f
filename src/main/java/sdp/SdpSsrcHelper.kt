package sdp

/**
 * Inline class giving one String its own type, separate from raw Strings.
 */
inline class SdpSsrcHelper(val value: String)
