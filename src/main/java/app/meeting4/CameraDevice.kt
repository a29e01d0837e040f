package app.meeting4

/**
 * Represents a camera device.
 *
 * @property id Unique identifier for the camera on the device.
 * @property type The [CameraType] of the camera.
 * @property cameraType Additional classification of the camera, shown in parentheses by [toString] when not empty.
 */
data class CameraDevice(
    val id: String,
    val type: CameraType,
    val cameraType: CameraSource,
) {
    /**
     * Prints the type's user-facing label, then the camera source in parentheses only if its
     * string form is non-empty.
     */
    override fun toString(): String {
        val typeStr = type.label
        val cameraTypeStr = cameraType.toString()
        val output = buildString {
            append(typeStr)
            if (cameraTypeStr.isNotEmpty()) {
                append(" ($cameraTypeStr)")
            }
        }
        return output
    }

    companion object
}
