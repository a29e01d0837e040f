/*
 * Serializable config with one access_control field that takes FULL_ACCESS when the input omits
 * it.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.PluginConfig")
data class PluginConfig(
    @SerialName("access_control")
    val accessControl: String = "FULL_ACCESS"
)
