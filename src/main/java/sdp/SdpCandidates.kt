package sdp

/**
 * Represents a parsed `a=candidate` SDP attribute.
 *
 * @property foundation Candidate foundation
 * @property component Component ID
 * @property transport Transport protocol
 * @property priority Candidate priority value
 * @property ip IP address
 * @property port Port number
 * @property type Candidate type
 * @property raddr Related address
 * @property rport Related port
 * @property tcptype TCP candidate type
 * @property generation Generation number
 * @property networkId Network ID
 * @property networkCost Network cost
 */
public data class SdpCandidates(
    val foundation: String,
    val component: Long,
    val transport: String,
    val priority: Long,
    val ip: String,
    val port: Long,
    val type: String,
    val raddr: String?,
    val rport: Long?,
    val tcptype: String?,
    val generation: Long?,
    val networkId: Long?,
    val networkCost: Long?,
)
