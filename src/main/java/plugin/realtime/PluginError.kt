package plugin.realtime

/** Why a plugin call ([RealtimePlugin.activate], deactivate, sendEvent) was refused. */
sealed class PluginError {
    data class Error(val message: String) : PluginError()

    sealed class State : PluginError() {
        /** The plugin is not loaded in the room. */
        object NOT_AVAILABLE : State()
    }
}
