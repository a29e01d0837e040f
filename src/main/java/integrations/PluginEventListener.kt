package integrations

import plugin.realtime.PluginListener
import plugin.realtime.RealtimePlugin

/** The grid's listener of the room's plugins: the plugin events, and activation, which it ignores. */
interface PluginEventListener : PluginListener {
    fun onPluginActivated(plugin: RealtimePlugin) {}
}
