/*
 * Wraps one String in an inline class; construction accepts any value, including empty.
 */
package sdp

inline class SdpGroupHelper(val value: String)
