package plugin.realtime

import app.meeting3.Result

/** What a plugin asks of the meeting's plugin host ([RealtimePluginHost]). */
interface PluginRegistry {
    suspend fun activatePlugin(pluginId: String, persistent: Boolean): Result

    suspend fun deactivatePlugin(pluginId: String): Result

    suspend fun onPluginMessage(pluginId: String, message: PluginMessage)
}
