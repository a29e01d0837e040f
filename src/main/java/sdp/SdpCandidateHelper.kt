/*
 * Gives a String its own inline-class type; the wrapped value is never checked here.
 */
package sdp

inline class SdpCandidateHelper(val value: String)
