package plugin.realtime

/** Why a plugin call ([RealtimePlugin.activate], deactivate, sendEvent) was refused. */
sealed class ParticipantMetadata {
    data class Error(val message: String) : ParticipantMetadata()

    sealed class TextFieldStateDefault : ParticipantMetadata() {
        /** The plugin is not loaded in the room. */
        object NOT_AVAILABLE : TextFieldStateDefault()
    }
}
