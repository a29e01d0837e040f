package app.media

import app.meeting4.AudioDevice

/** The setup screen's mic: unavailable (not allowed or no permission), on with its device, or off. */
sealed class MicState {
    object Unavailable : MicState()

    class On(val device: AudioDevice?) : MicState()

    object Off : MicState()
}
