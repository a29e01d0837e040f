package sdp

/**
 * Holds a semantic and a token string, with value equality and copy from the data class.
 */
data class SdpMsidsemantic(val semantic: String, val token: String)
