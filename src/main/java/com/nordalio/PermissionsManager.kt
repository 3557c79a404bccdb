package com.nordalio

/**
 * Creates a permission manager
 *
 * This is a stub for desktop platforms
 *
 * @param callback a callback which takes as parameters the permission and a boolean
 *                 indicating whether or not the permission was granted
 */
class PermissionsManager(
    val permission: PermissionType,
    val callback: (PermissionType, Boolean) -> Unit,
) : PermissionHandler {

    override fun askPermission() {
    }

    /**
     * Always true on desktop, so callers never ask. The callback is never invoked here.
     */
    override fun isPermissionGranted(): Boolean = true

    override fun launchSettings() {
    }
}
