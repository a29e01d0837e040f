package sdp

/**
 * Represents `a=ssrc` SDP attribute.
 *
 * @property id SSRC ID
 * @property attribute Attribute name (optional)
 * @property value Attribute value (optional)
 */
public data class SdpSsrcs(
    val id: String,
    val attribute: String?,
    val value: String?,
)
