/*
 * Decodes a response whose required top-level "data" object wraps the list of plugins.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.MultiplePluginResponse")
data class MultiplePluginResponse(
    val data: MultiplePluginResponsePlugins
)
