package app.plugin

import kotlinx.serialization.json.JsonObject
import kotlinx.coroutines.flow.Flow

interface PluginRepository {

    fun observeEvents(): Flow<PluginEvent>
    /**
     * Targets the listed peers; sendPluginData takes no peer list.
     */
    suspend fun sendPluginEvent(pluginId: String, peerIds: List<String>, eventValue: JsonObject, requestId: String)
    suspend fun sendPluginData(pluginId: String, eventValue: JsonObject, requestId: String)
    suspend fun setPluginEnabled(pluginId: String, enabled: Boolean)
    @Throws(Exception::class)
    suspend fun fetchActivePlugins(): Result<Array<ActivePlugin>>
    suspend fun removePlugin(pluginId: String, disabledBy: String, requestId: String)
    suspend fun getStoreNames(pluginId: String): Result<Array<String>>
    suspend fun getStoreKeys(pluginId: String, storeName: String): Result<Array<String>>
    /**
     * Insert and delete also have peer-scoped variants; update always needs an explicit peerId.
     */
    suspend fun insertStoreItems(pluginId: String, storeItems: List<PluginStore.PluginStoreItem>, storeName: String): Result<Unit>
    suspend fun insertStoreItemsForPeer(pluginId: String, peerId: String, storeItems: List<PluginStore.PluginStoreItem>, storeName: String): Result<Unit>
    suspend fun updateStoreItems(pluginId: String, peerId: String, storeItems: List<PluginStore.PluginStoreItem>, storeName: String): Result<Unit>
    suspend fun deleteStoreItems(pluginId: String, storeItems: List<PluginStore.PluginStoreItem>, storeName: String): Result<Unit>
    suspend fun deleteStoreItemsForPeer(pluginId: String, peerId: String, storeItems: List<PluginStore.PluginStoreItem>, storeName: String): Result<Unit>
    suspend fun deleteStore(pluginId: String, storeName: String): Result<Unit>

    data class ActivePlugin(
        val id: String,
        val enabledBy: String
    )

    /**
     * Unlike PluginStoreItem, payload may be null here.
     */
    data class PluginStoreKeyEntry(
        val key: String,
        val payload: JsonObject?
    )
}
