/*
 * Top-level accessor that builds a new BleContext on each call.
 */
package com.nordalio.ble

fun getBleContext() : BleContext {
    return BleContext()
}
