package sdp

/**
 * Represents a parsed `c=` (connection) SDP line.
 *
 * @property version IP version
 * @property ip Connection address
 */
public data class SdpConnection(
    val version: Long,
    val ip: String,
)
