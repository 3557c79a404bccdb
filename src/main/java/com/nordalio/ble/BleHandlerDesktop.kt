/*
 * Desktop handler that inherits every default, so it reports BLE as not implemented.
 */
package com.nordalio.ble

class BleHandlerDesktop : BleHandler()
