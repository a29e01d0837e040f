package app.meeting4

/** Which way a camera faces; UNKNOWN prints nothing so that CameraDevice shows only its type. */
enum class CameraSource(private val label: String) {
    FRONT("front"),
    BACK("back"),
    UNKNOWN("");

    override fun toString(): String = label
}
