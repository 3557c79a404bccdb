/*
 * Sensor source kinds keyed by integer codes, which jump from 1 to 9.
 */
package com.nordalio.data

enum class SensorKind(val value: Int) {
    SIMULATOR(0),
    BLUETOOTHLE(1),
    MANUALLY(9)
}
