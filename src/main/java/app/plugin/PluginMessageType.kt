package app.plugin

/**
 * Message types of the plugin protocol: the "type" of a plugin web view's message and the
 * [PluginEvent.typeId] handed back to it. The repo names the types but not their numbers, so they
 * are numbered here in one table.
 */
enum class PluginMessageType(val id: Int) {
    ADD_PLUGIN(1),
    REMOVE_PLUGIN(2),
    CUSTOM_PLUGIN_EVENT_TO_ROOM(3),
    CUSTOM_PLUGIN_EVENT_TO_PEERS(4),
    ENABLE_PLUGIN_FOR_ROOM(5),
    DISABLE_PLUGIN_FOR_ROOM(6),
    ENABLE_PLUGIN_FOR_PEERS(7),
    DISABLE_PLUGIN_FOR_PEERS(8),
    STORE_INSERT_KEYS(9),
    STORE_GET_KEYS(10),
    STORE_DELETE_KEYS(11),
    STORE_DELETE(12),
}
