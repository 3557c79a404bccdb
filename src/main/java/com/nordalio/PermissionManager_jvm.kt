package com.nordalio

import androidx.compose.runtime.Composable

@Composable
actual fun createPermissionsManager(
    permission: PermissionType,
    callback: (PermissionType, Boolean) -> Unit,
): PermissionsManager {
    // Desktop has no runtime permission flow, so the stub is returned.
    return PermissionsManager(permission, callback)
}
