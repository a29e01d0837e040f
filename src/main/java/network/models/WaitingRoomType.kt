/*
 * Serializable set of waiting room modes, read from JSON by constant name.
 */
package network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
public enum class WaitingRoomType {
    SKIP,
    ON_ACCEPT,
    SKIP_ON_ACCEPT,
    /**
     * Decoding accepts either listed name for this constant, while encoding writes
     * ON_PRIVILEGED_USER_ENTRY.
     */
    @JsonNames("SKIP_ON_PRIVILEGED_USER_ENTRY", "ON_PRIVILEGED_USER_ENTRY")
    ON_PRIVILEGED_USER_ENTRY,
}
