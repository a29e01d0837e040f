package sdp

/**
 * Wraps one String in an inline class; it carries no other data or behaviour.
 */
inline class SdpInvalid(val value: String)
