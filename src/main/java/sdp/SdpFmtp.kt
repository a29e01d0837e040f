package sdp

/**
 * Represents a parsed a=fmtp (format parameters) SDP line.
 *
 * @property payload Payload type number
 * @property config Format-specific parameters
 */
public data class SdpFmtp(
    val payload: Long,
    val config: String,
)
