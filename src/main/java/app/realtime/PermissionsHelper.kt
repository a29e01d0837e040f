/*
 * Requests Android runtime permissions for the meeting's Permission values and reports the outcome
 * through callbacks, found by polling the grant state rather than by a permission result callback.
 * requestPermissionsFor maps each Permission to a manifest string and asks the activity for them.
 * It then starts a 30-second CountDownTimer on the main thread that checks the grant state every
 * second through showPermissionRationale, which here returns whether a permission is currently
 * granted. onGranted fires as soon as every permission is granted; otherwise the final check at
 * timeout picks onGranted or onDenied.
 */
package app.realtime

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import app.meeting4.Permission
import app.meeting4.PermissionType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class PermissionsHelper(private val activity: Activity) : PermissionsHandler {
    /**
     * True only on Android 12 (API 31, S) or newer; no actual grant state is checked.
     */
    override fun hasPermissions(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    override fun requestPermissionsFor(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        val permissionsList =  permissions.map { getPermissionString(it) }.toTypedArray()
        // 111 is the request code; nothing in this class reads it back, and the timer below does
        // the checking instead.
        activity.requestPermissions(permissionsList, 111)
        // Poll until the permissions are granted or the timer runs out
        GlobalScope.launch(Dispatchers.Main) {
            // The Main dispatcher gives CountDownTimer the main Looper it needs to deliver its
            // ticks.
            startPolling(permissions, onPermissionsGranted, onPermissionsDenied)
        }
        // Returns true at once; the grant outcome arrives later through the callbacks.
        return true
    }

    override fun showPermissionRationale(permission: Permission): Boolean {
        // Returns the permission's current grant state; the polling timer uses it as its grant
        // check.
        return hasPermission(activity, permission)
    }

    private fun getPermissionString(permission: Permission): String {
        // Picks the manifest string by API level where it differs: BLUETOOTH gives
        // BLUETOOTH_CONNECT on API 31 and BLUETOOTH on API 30, and STORAGE gives
        // MANAGE_EXTERNAL_STORAGE from API 30 (R) up.
        return when (permission.type) {
            PermissionType.CAMERA -> Manifest.permission.CAMERA
            PermissionType.MICROPHONE -> Manifest.permission.RECORD_AUDIO
            PermissionType.STORAGE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                } else {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
            }
            PermissionType.BLUETOOTH -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Manifest.permission.BLUETOOTH_CONNECT
                } else {
                    Manifest.permission.BLUETOOTH
                }
            }
        }
    }

    private fun hasPermission(context: Context, permission: Permission): Boolean {
        return ContextCompat.checkSelfPermission(context,getPermissionString(permission)) == PackageManager.PERMISSION_GRANTED
    }

    private fun startPolling(
        permissions: List<Permission>,
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        // 30000 ms in total at 1000 ms intervals gives about 30 checks, each on the thread that
        // created the timer.
        object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var foundUndecidedPermission = false
                for (permission in permissions) {
                    val dint=showPermissionRationale(permission)
                    if (!dint) {
                        foundUndecidedPermission = true
                        break
                    }
                }

                // When every permission is granted, onGranted runs and cancel stops further ticks,
                // so it fires once; an empty list counts as all granted on the first tick.
                if (!foundUndecidedPermission) {
                    onGranted()
                    cancel()
                }
            }

            override fun onFinish() {
                // onFinish runs only if no tick cancelled the timer, so a grant that lands after
                // the last tick still reaches onGranted here.
                var allGranted = true
                for (permission in permissions) {
                    if (!showPermissionRationale(permission)) {
                        allGranted = false
                        break
                    }
                }
                if (allGranted) {
                    onGranted()
                } else {
                    onDenied() // Timeout reached with permissions still missing
                }
            }
        }.start()
    }
}
