/*
 * Inline-class wrapper around one String; no parsing or checks happen on construction.
 */
package sdp

inline class SdpDirectionHelper(val value: String)
