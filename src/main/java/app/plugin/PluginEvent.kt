/*
 * Models the plugin messages of a room as one sealed hierarchy, so a when over PluginEvent can
 * cover every case without an else branch. Each subclass passes the id of its PluginMessageType
 * entry to the base as typeId, so the typeId of any event is that entry's id. The request-bound
 * events also carry an optional request id. The three store-key events bundle their data in a
 * PluginStore instead of separate fields.
 */
package app.plugin

import kotlinx.serialization.json.JsonObject

/**
 * id defaults to null, so a subclass that passes none reports no request id.
 */
sealed class PluginEvent(
    val typeId: Int,
    open val id: String? = null
) {

    /**
     * AddPlugin and RemovePlugin pass no id, so their id is always null.
     */
    data class AddPlugin(
        val pluginId: String,
        val enabledBy: String
    ) : PluginEvent(PluginMessageType.ADD_PLUGIN.id)

    data class RemovePlugin(
        val pluginId: String,
        val disabledBy: String
    ) : PluginEvent(PluginMessageType.REMOVE_PLUGIN.id)

    /**
     * Overriding id and also passing it to the base keeps the data-class field and the base
     * property equal.
     */
    data class CustomPluginEventToRoom(
        override val id: String?,
        val pluginId: String,
        val pluginData: JsonObject
    ) : PluginEvent(PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_ROOM.id, id)

    data class CustomPluginEventToPeers(
        override val id: String?,
        val pluginId: String,
        val pluginData: JsonObject
    ) : PluginEvent(PluginMessageType.CUSTOM_PLUGIN_EVENT_TO_PEERS.id, id)

    data class StoreDelete(
        override val id: String?,
        val pluginId: String,
        val storeName: String
    ) : PluginEvent(PluginMessageType.STORE_DELETE.id, id)

    data class EnablePluginForRoom(
        override val id: String?,
        val pluginId: String,
        val enabledBy: String
    ) : PluginEvent(PluginMessageType.ENABLE_PLUGIN_FOR_ROOM.id, id)

    data class DisablePluginForRoom(
        override val id: String?,
        val pluginId: String,
        val disabledBy: String
    ) : PluginEvent(PluginMessageType.DISABLE_PLUGIN_FOR_ROOM.id, id)

    data class EnablePluginForPeers(
        override val id: String?,
        val pluginId: String,
        val enabledBy: String
    ) : PluginEvent(PluginMessageType.ENABLE_PLUGIN_FOR_PEERS.id, id)

    data class DisablePluginForPeers(
        override val id: String?,
        val pluginId: String,
        val disabledBy: String
    ) : PluginEvent(PluginMessageType.DISABLE_PLUGIN_FOR_PEERS.id, id)

    data class StoreGetKeys(
        override val id: String?,
        val pluginStore: PluginStore
    ) : PluginEvent(PluginMessageType.STORE_GET_KEYS.id, id)

    data class StoreInsertKeys(
        override val id: String?,
        val pluginStore: PluginStore
    ) : PluginEvent(PluginMessageType.STORE_INSERT_KEYS.id, id)

    data class StoreDeleteKeys(
        override val id: String?,
        val pluginStore: PluginStore
    ) : PluginEvent(PluginMessageType.STORE_DELETE_KEYS.id, id)

}
