/*
 * Contract for requesting a permission, checking its grant state, and opening settings.
 */
package com.nordalio

interface PermissionHandler {
    fun askPermission()
    fun isPermissionGranted(): Boolean
    fun launchSettings()
}
