/*
 * Wraps a String in an inline class, so it cannot mix with plain Strings.
 */
package sdp

inline class SdpConnectionHelper(val value: String)
