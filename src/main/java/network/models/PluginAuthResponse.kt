/*
 * Serializable wrapper that nests the token payload under a data field in the encoded form.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.PluginAuthResponse")
data class PluginAuthResponse(val data: PluginAuthDataResponse)
