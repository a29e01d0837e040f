/*
 * Both functions build a RuntimePermission request for the given permissions and register the
 * accepted block through ResultCallback. They then wrap the request in PermissionBuilder, which
 * asks as soon as it is created, so denial handling is attached later through onDenied.
 */
package app.permission

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.RuntimePermission

/**
 * The request is made against the fragment's host activity.
 */
fun askPermissions(
    fragment: Fragment,
    permissions: Array<String>,
    acceptedblock: (PermissionResult) -> Unit
): PermissionBuilder = PermissionBuilder(
    RuntimePermission.askPermission(fragment.activity)
        .request(permissions.toList())
        .onAccepted(ResultCallback(acceptedblock))
)

fun FragmentActivity.askPermissionsFromActivity(
    permissions: Array<String>,
    acceptedBlock: (PermissionResult) -> Unit
): PermissionBuilder = PermissionBuilder(
    RuntimePermission.askPermission(this)
        .request(permissions.toList())
        .onAccepted(ResultCallback(acceptedBlock))
)
