/*
 * Composable factory that wraps the permission and callback in a PermissionsManager.
 */
package com.nordalio

import androidx.compose.runtime.Composable

@Composable
fun createPermissionsManager(
    permission: PermissionType,
    callback: (PermissionType, Boolean) -> Unit,
): PermissionsManager {
    return PermissionsManager(permission, callback)
}
