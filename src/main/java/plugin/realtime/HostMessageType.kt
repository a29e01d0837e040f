package plugin.realtime

/**
 * What a plugin's page asks of the meeting (the "type" of its message, see RtkPlugins). The
 * numbers are this project's own and follow app.plugin.PluginMessageType's, so that one "type"
 * never means two things.
 */
enum class HostMessageType(val id: Int) {
    GET_PLUGIN_INITIATOR(13),
    GET_DISPLAY_TITLE(14),
    GET_ROOM_NAME(15),
    CHAT_MESSAGE(16),
    GET_PEER(17),
    GET_PEERS(18),
    CUSTOM_PLUGIN_EVENT_TO_PARENT(19),
}
