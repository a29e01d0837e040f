/*
 * Serializable holder for the token string nested inside a plugin auth response.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.PluginAuthDataResponse")
data class PluginAuthDataResponse(val token: String)
