package sdp

/**
 * Represents `a=crypto` SDP attribute.
 *
 * @property id Crypto context identifier (tag)
 * @property suite Crypto suite
 * @property config Key parameters
 * @property sessionConfig Optional session parameters
 */
public data class SdpCrypto(
    val id: Long,
    val suite: String,
    val config: String,
    val sessionConfig: String?,
)
