/*
 * Serializable ICE server entry: url is required, and username and the credential fields default
 * to null when absent.
 */
package network.models

import kotlinx.serialization.Serializable

@Serializable
public data class IceServerData(
    public val url: String,
    public val username: String? = null,
    public val credential: String? = null,
    public val credentialType: String? = null,
)
