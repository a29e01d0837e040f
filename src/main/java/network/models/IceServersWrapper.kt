/*
 * Serializable wrapper that holds the list of ICE server entries under the key iceServers.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
public data class IceServersWrapper(
    public val iceServers: List<IceServerData>,
)
