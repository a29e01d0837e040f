package sdp

/**
 * Represents an SSRC group.
 *
 * @property semantics SSRC group semantics
 * @property ssrcs SSRC values in the group
 */
public data class SdpSsrcgroups(
    val semantics: String,
    val ssrcs: String,
)
