package sdp

/**
 * Represents a DTLS fingerprint.
 *
 * @property type Hash algorithm
 * @property hash Fingerprint value
 */
public data class SdpFingerprint(
    val type: String,
    val hash: String,
)
