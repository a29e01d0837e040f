package plugin.realtime

/** Holds the plugin host that is told when the room is joined (see [ListenerHolder]). */
interface PluginStore {
    fun setListener(listener: PluginListener)

    fun clearListener()

    /** Empties the store: the plugin host is told of room joins no longer. */
    fun clear() = clearListener()
}
