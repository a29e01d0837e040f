package app.meeting4

/** The local user's device-permission checks and requests (camera, microphone), as the self controller uses them. */
interface PermissionController {
    fun hasPermission(permissionType: PermissionType): Boolean

    suspend fun requestPermissions(
        microphone: Boolean,
        camera: Boolean,
        onMediaPermissionGranted: () -> Unit,
        onMediaPermissionDenied: () -> Unit
    )

    fun init()
}
