package devicestate

import app.meeting4.AudioDevice

/** The settings screen's speaker choice: no device to pick, one in use, or devices with none in use. */
sealed class SpeakerState {
    object Disabled : SpeakerState()

    class Selected(val device: AudioDevice) : SpeakerState()

    object Available : SpeakerState()
}
