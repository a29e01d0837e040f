package sdp

/**
 * Represents a media group.
 *
 * @property type Group type
 * @property mids Media descriptions in the group
 */
public data class SdpGroups(
    val type: String,
    val mids: String,
)
