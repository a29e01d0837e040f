package app.meeting4

/**
 * Enum representing the various camera sensors present in the device.
 * [FRONT] is the user-facing camera
 * [REAR] is the camera used to take photos/videos
 *
 * @property [label] a printable string that can be used to display
 * the type to the user
 */
enum class CameraType(val label: String) {
    /**
     * label is the text meant for display; the constant names are not.
     */
    FRONT("Front camera"),
    REAR("Rear camera"),
    EXTERNAL("External"),
    UNKNOWN("Unknown");

    companion object
}
