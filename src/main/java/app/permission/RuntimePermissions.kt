package app.permission

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import g7.c_2
import g7.d_2

/**
 * The activity is null while the fragment is not attached, and it is passed on unchecked.
 */
fun askPermissions(
    fragment: Fragment,
    permissions: Array<String>,
    acceptedblock: (c_2) -> Unit
): PermissionBuilder = PermissionBuilder(
    d_2.d(fragment.activity)
        .j(permissions.toList())
        .f(ResultCallback(acceptedblock))
)

fun askPermissionsFromActivity(
    activity: FragmentActivity,
    permissions: Array<String>,
    acceptedBlock: (c_2) -> Unit
): PermissionBuilder = PermissionBuilder(
    d_2.d(activity)
        .j(permissions.toList())
        .f(ResultCallback(acceptedBlock))
)
