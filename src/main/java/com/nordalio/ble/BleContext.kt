/*
 * Factory whose buildBleHandler always returns a new desktop BLE handler.
 */
package com.nordalio.ble

class BleContext() {


    fun buildBleHandler() : BleHandler {
        return BleHandlerDesktop()
    }
}
