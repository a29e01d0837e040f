package app.meeting4

/** Runtime permissions the meeting asks for. */
enum class PermissionType {
    CAMERA,
    MICROPHONE,
    STORAGE,
    BLUETOOTH
}
