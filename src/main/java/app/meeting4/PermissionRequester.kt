/*
 * Turns a microphone and camera access request into one suspend call that resumes after a granted
 * or denied answer. startPermissionRequest builds a Permission list, adding Bluetooth when
 * hasPermissions() is true, and hands it to the platform handler. If the handler returns false,
 * the code falls back to separate microphone and camera prompts. Those prompts write into shared
 * Ref holders, and evaluateResults fires a callback only once every requested answer has arrived.
 * resultDelivered guards only the list path, letting its callback run at most once per request.
 */
package app.meeting4

import app.realtime.PermissionsHandler
import controller.ControllerBase
import controller.RoomClient
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

class PermissionRequester(private val controller: RoomClient) : ControllerBase(controller),
    PermissionController {
    /**
     * Cleared and refilled on every request, and passed by reference to the handler.
     */
    private val pendingPermissions = mutableListOf<Permission>()
    /**
     * Reset at the start of each request and set after the first list-path callback, so a later
     * granted or denied call is ignored. The fallback prompts do not consult it.
     */
    private var resultDelivered = false

    private val permissionsHandler: PermissionsHandler
        get() = controller.platformUtilsProvider.platformPermissionsUtils

    private fun startPermissionRequest(
        requestWithMicrophone: Boolean,
        requestWithCamera: Boolean,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        resultDelivered = false

        val requestedPermissionTypes = ArrayList<PermissionType>()
        if (requestWithCamera) requestedPermissionTypes.add(PermissionType.CAMERA)
        if (requestWithMicrophone) requestedPermissionTypes.add(PermissionType.MICROPHONE)
        // Bluetooth is added whenever hasPermissions() returns true, whatever the microphone and
        // camera flags are.
        if (permissionsHandler.hasPermissions()) requestedPermissionTypes.add(PermissionType.BLUETOOTH)

        pendingPermissions.clear()
        for (requestedPermissionType in requestedPermissionTypes) {
            pendingPermissions.add(Permission(requestedPermissionType, false))
        }

        // A false result sends control to the per-device prompts below. A true result leaves the
        // outcome to the two callbacks.
        val requested = permissionsHandler.requestPermissionsFor(
            permissions = pendingPermissions,
            onPermissionsGranted = {
                if (!resultDelivered) {
                    onGranted()
                    resultDelivered = true
                }
            },
            onPermissionsDenied = {
                if (!resultDelivered) {
                    onDenied()
                    resultDelivered = true
                }
            }
        )

        if (!requested) {
            // Null means no answer yet. Each prompt's callback writes here, so whichever answers
            // second sees both values in evaluateResults.
            val isMicGranted = Ref.ObjectRef<Boolean?>()
            val isCamGranted = Ref.ObjectRef<Boolean?>()

            // With neither device requested, evaluateResults goes straight to onDenied.
            if (!requestWithMicrophone && !requestWithCamera) {
                evaluateResults(
                    requestWithMicrophone,
                    requestWithCamera,
                    isMicGranted,
                    isCamGranted,
                    onGranted,
                    onDenied
                )
                return
            } else if (requestWithMicrophone) {
                permissionsHandler.requestMicrophonePermission(
                    onPermissionGranted = {
                        isMicGranted.element = true
                        evaluateResults(
                            requestWithMicrophone,
                            requestWithCamera,
                            isMicGranted,
                            isCamGranted,
                            onGranted,
                            onDenied
                        )
                    },
                    onPermissionDenied = {
                        isMicGranted.element = false
                        evaluateResults(
                            requestWithMicrophone,
                            requestWithCamera,
                            isMicGranted,
                            isCamGranted,
                            onGranted,
                            onDenied
                        )
                    }
                )
            }

            // A separate if, so both prompts are issued when both devices are requested. The first
            // answer returns early in evaluateResults, and the second decides the result.
            if (requestWithCamera) {
                permissionsHandler.requestCameraPermission(
                    onPermissionGranted = {
                        isCamGranted.element = true
                        evaluateResults(
                            requestWithMicrophone,
                            requestWithCamera,
                            isMicGranted,
                            isCamGranted,
                            onGranted,
                            onDenied
                        )
                    },
                    onPermissionDenied = {
                        isCamGranted.element = false
                        evaluateResults(
                            requestWithMicrophone,
                            requestWithCamera,
                            isMicGranted,
                            isCamGranted,
                            onGranted,
                            onDenied
                        )
                    }
                )
            }
        }
    }

    /**
     * Example: with mic and camera both requested and the mic granted first, the camera is still
     * null, so it returns. When the camera then answers false, onDenied runs. onGranted needs
     * every requested device to be true.
     */
    private fun evaluateResults(
        requestWithMicrophone: Boolean,
        requestWithCamera: Boolean,
        isMicGranted: Ref.ObjectRef<Boolean?>,
        isCamGranted: Ref.ObjectRef<Boolean?>,
        onGranted: () -> Unit,
        onDenied: () -> Unit,
    ) {
        if (requestWithMicrophone) {
            if (requestWithCamera) {
                if (isMicGranted.element == null || isCamGranted.element == null) {
                    return
                }

                if (isMicGranted.element == true && isCamGranted.element == true) {
                    onGranted()
                } else {
                    onDenied()
                }
            } else {
                val isGranted = isMicGranted.element ?: return
                if (isGranted) {
                    onGranted()
                } else {
                    onDenied()
                }
            }
        } else if (requestWithCamera) {
            val isGranted = isCamGranted.element ?: return
            if (isGranted) {
                onGranted()
            } else {
                onDenied()
            }
        } else {
            // A request for nothing counts as a denial.
            onDenied()
        }
    }

    /**
     * Returns the handler's showPermissionRationale result for a new Permission with isGranted
     * false. No other check is made.
     */
    override fun hasPermission(permissionType: PermissionType): Boolean {
        return permissionsHandler.showPermissionRationale(Permission(permissionType, false))
    }

    override suspend fun requestPermissions(
        microphone: Boolean,
        camera: Boolean,
        onMediaPermissionGranted: () -> Unit,
        onMediaPermissionDenied: () -> Unit
    ) {
        // Suspends until onGranted or onDenied runs. The caller's callback runs first, then the
        // coroutine resumes, and it stays suspended if neither is ever called.
        suspendCoroutine<Unit> { continuation ->
            startPermissionRequest(
                requestWithMicrophone = microphone,
                requestWithCamera = camera,
                onGranted = {
                    onMediaPermissionGranted()
                    continuation.resume(Unit)
                },
                onDenied = {
                    onMediaPermissionDenied()
                    continuation.resume(Unit)
                }
            )
        }
    }

    override fun init() {
        super.init()
    }
}
