package app.plugin

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.coroutines.flow.Flow

/**
 * The room's plugins on the room socket ([PluginsSocketHandler]). Each request goes out under the
 * plugin's own request id, and what the room answers comes back through [observeEvents]. RtkPlugins
 * calls each method for one message type of a plugin's page, which the method's note names.
 */
interface PluginRepository {

    fun observeEvents(): Flow<PluginEvent>
    /**
     * Targets the listed peers; sendPluginData takes no peer list.
     */
    suspend fun sendPluginEvent(pluginId: String, peerIds: List<String>, eventValue: JsonObject, requestId: String?)
    suspend fun sendPluginData(pluginId: String, eventValue: JsonElement, requestId: String?)
    /** Adds the plugin to the room. */
    suspend fun setPluginEnabled(pluginId: String, enabled: Boolean)
    @Throws(Exception::class)
    suspend fun fetchActivePlugins(): List<ActivePlugin>
    /** Deletes one of the plugin's stores (STORE_DELETE). */
    suspend fun deleteStore(pluginId: String, storeName: String, requestId: String?)
    /** Removes the plugin from the room. */
    suspend fun removePlugin(pluginId: String)
    /** Enables the plugin for the room (ENABLE_PLUGIN_FOR_ROOM). */
    suspend fun enablePluginForRoom(pluginId: String, requestId: String?)
    /** Disables the plugin for the listed peers (DISABLE_PLUGIN_FOR_PEERS). */
    suspend fun disablePluginForPeers(pluginId: String, peerIds: List<String>, requestId: String?)
    /** Reads keys of a store (STORE_GET_KEYS). */
    suspend fun getStoreKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String?)
    /** Writes keys of a store (STORE_INSERT_KEYS). */
    suspend fun insertStoreKeys(pluginId: String, storeName: String, entries: List<PluginStoreKeyEntry>, requestId: String?)
    /** Enables the plugin for the listed peers (ENABLE_PLUGIN_FOR_PEERS). */
    suspend fun enablePluginForPeers(pluginId: String, peerIds: List<String>, requestId: String?)
    /** Deletes keys of a store (STORE_DELETE_KEYS). */
    suspend fun deleteStoreKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String?)
    /** Disables the plugin for the room (DISABLE_PLUGIN_FOR_ROOM). */
    suspend fun disablePluginForRoom(pluginId: String, requestId: String?)

    data class ActivePlugin(
        val pluginId: String,
        val enabledBy: String
    )

    /**
     * Unlike PluginStoreItem, payload may be null here.
     */
    data class PluginStoreKeyEntry(
        val key: String,
        val payload: JsonElement?
    )
}
