/*
 * Holds one audio output device as an identifier paired with its AudioDeviceType.
 */
package app.meeting4

/**
 * Two devices are equal only when both id and type match.
 */
data class AudioDevice(
    val id: String,
    val type: AudioDeviceType,
) {

    companion object
}
