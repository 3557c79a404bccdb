package com.nordalio

/**
 * The types of permissions supported
 */
enum class PermissionType {
    /**
     * Bluetooth is the only permission that goes through the managers.
     */
    BLUETOOTH
}
