/*
 * Pairs a type and a limit, both kept as text; equality compares both fields.
 */
package sdp

data class SdpBandwidth(val type: String, val limit: String)
