/*
 * Inline class holding one String, typed apart from other String wrappers here.
 */
package sdp

inline class SdpFmtpHelper(val value: String)
