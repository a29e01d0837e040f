package app.realtime

import app.meeting4.Permission
import app.meeting4.PermissionType

/**
 * PermissionsHandler handles permissions from app level.
 *
 */
public interface PermissionsHandler {

    /**
     * Determines whether the application has required app permissions.
     *
     * @return `true` if all required permissions are granted,
     * `false` otherwise.
     */
    public fun hasPermissions(): Boolean

    /**
     * Requests required app permissions and invokes callbacks based on whether they
     * are granted or denied.
     *
     * @param onPermissionsGranted callback is invoked when all required permissions are granted.
     * @param onPermissionsDenied callback is invoked when one or more permissions are denied.
     * @return `true` if the permission request was initiated, `false`
     * otherwise.
     */
    public fun requestPermissions(
        onPermissionsGranted:() -> Unit,
        onPermissionsDenied:() -> Unit,
    ): Boolean = false

    /**
     * Requests specific app permissions and invokes callbacks based on whether they
     * are granted or denied.
     *
     * @param permissions The list of permissions to request.
     * @param onPermissionsGranted Callback invoked when all requested permissions are granted.
     * @param onPermissionsDenied Callback invoked when one or more requested permissions are denied.
     * @return `true` if the permission request was initiated, `false`
     * otherwise.
     */
    public fun requestPermissionsFor(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit,
    ): Boolean

    /**
     * Requests app permissions and invokes callbacks based on whether they
     * are granted or denied.
     *
     * @param onPermissionsGranted Callback invoked when all requested permissions are granted.
     * @param onPermissionsDenied Callback invoked when permissions are denied.
     * @return `true` if the permission request was initiated, `false` otherwise.
     */
    public fun requestPermissionsWithCallbacks(
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit,
    ): Boolean = false

    /**
     * Determines if a rationale should be shown for a given permission.
     *
     * @param permission The permission for which to check.
     * @return `true` if a rationale should be shown, `false` otherwise.
     */
    public fun showPermissionRationale(permission: Permission): Boolean

    /** Asks for the microphone alone; answers through the same callbacks as requestPermissionsFor. */
    public fun requestMicrophonePermission(onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit): Boolean =
        requestPermissionsFor(listOf(Permission(PermissionType.MICROPHONE, false)), onPermissionGranted, onPermissionDenied)

    /** Asks for the camera alone; answers through the same callbacks as requestPermissionsFor. */
    public fun requestCameraPermission(onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit): Boolean =
        requestPermissionsFor(listOf(Permission(PermissionType.CAMERA, false)), onPermissionGranted, onPermissionDenied)
}
