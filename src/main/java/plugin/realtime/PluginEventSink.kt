package plugin.realtime

/** What a plugin tells the meeting's plugin host about itself, e.g. that its page asks for a file. */
interface PluginEventSink {
    suspend fun updatePlugin(plugin: RealtimePlugin)
}
