package sdp

/**
 * Wraps one String in an inline class; no checks are made on its contents.
 */
inline class SdpSetupHelper(val value: String)
