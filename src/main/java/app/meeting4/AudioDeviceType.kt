package app.meeting4

/**
 * Types of audio output devices.
 *
 * @property [label] a printable string that can be used to display
 * the type to the user
 * @property [sysName] the system name of this device type.
 */
enum class AudioDeviceType(private val sysName: String, val label: String) {
    WIRED("WIRED_HEADSET", "Headset"),
    SPEAKER("SPEAKER_PHONE", "Speaker"),
    BLUETOOTH("BLUETOOTH", "Bluetooth"),
    EAR_PIECE("EARPIECE","Earpiece"),
    /**
     * UNKNOWN carries the system name "NONE" but shows "Unknown" to users.
     */
    UNKNOWN("NONE", "Unknown");

    companion object
}
