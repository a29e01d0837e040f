/*
 * Gives one String a separate type through an inline class; contents stay unchecked.
 */
package sdp

inline class SdpFingerprintHelper(val value: String)
