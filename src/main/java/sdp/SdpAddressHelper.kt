/*
 * Wraps one String in an inline class, giving it its own compile-time type.
 */
package sdp

inline class SdpAddressHelper(val value: String)
