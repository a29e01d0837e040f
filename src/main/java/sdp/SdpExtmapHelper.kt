/*
 * Wraps a single String in an inline class with its own distinct type.
 */
package sdp

inline class SdpExtmapHelper(val value: String)
