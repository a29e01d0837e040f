package sdp

/**
 * Represents `a=source-filter` SDP attribute.
 *
 * @property filterMode Filter mode
 * @property netType Network type
 * @property addressTypes Address types
 * @property destAddress Destination address
 * @property srcList Source list
 */
public data class SdpSourcefilter(
    val filterMode: String,
    val netType: String,
    val addressTypes: String,
    val destAddress: String,
    val srcList: String,
)
