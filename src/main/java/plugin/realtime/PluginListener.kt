package plugin.realtime

import app.meeting2.BaseListener

/**
 * Every callback has an empty default, so implementers override only what they need.
 */
interface PluginListener : BaseListener {
    fun onPluginOpened(plugin: RealtimePlugin) {}
    fun onPluginUpdated(plugin: RealtimePlugin) {}
    fun onPluginClosed(plugin: RealtimePlugin) {}
    fun onPluginReady(plugin: RealtimePlugin) {}
    fun onPluginEvent(plugin: RealtimePlugin, eventName: String, message: Any?) {}
    /** Called by [ListenerHolder] once the room is joined; the plugin host loads its active plugins. */
    fun loadActivePluginsOnStart() {}
}
