/*
 * Groups the items of one named store of a plugin, each with a key, JSON payload, peer id and
 * timestamp.
 */
package app.plugin

import kotlinx.serialization.json.JsonObject

data class PluginStore(
    val pluginId: String,
    val storeName: String,
    val storeItems: List<PluginStoreItem>
) {

    data class PluginStoreItem(
        val timestamp: String,
        val peerId: String,
        val key: String,
        val payload: JsonObject
    )

}
