/*
 * Holds an id and an mStream string, compared field by field as a data class.
 */
package sdp

data class SdpBfcpfloorid(val id: String, val mStream: String)
