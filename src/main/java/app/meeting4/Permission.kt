/*
 * Pairs a permission type with a grant flag that can change later.
 */
package app.meeting4

data class Permission(val type: PermissionType, var isGranted: Boolean)
