/*
 * Holds the list of plugin entries found under the "data" field of a multiple-plugin response.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.mireto.realtimekit.network.models.MultiplePluginResponsePlugins")
data class MultiplePluginResponsePlugins(
    val plugins: List<PluginDataResponse>
)
