/*
 * Inline-class wrapper for a single String, keeping it distinct from raw Strings at compile time.
 */
package sdp

inline class SdpIceHelper(val value: String)
