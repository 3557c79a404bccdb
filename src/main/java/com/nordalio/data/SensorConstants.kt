/*
 * Integer sentinel codes for sensor and load values; SENSOR_OFFLINE and LOAD_PAUSE both equal -1.
 */
package com.nordalio.data

object SensorConstants {
    const val SENSOR_OFFLINE = -1
    const val SENSOR_NO_VALUE = 0
    const val LOAD_PAUSE = -1
    const val LOAD_UNKNOWN = -2
    const val LOAD_COLLAPSE = 0
}
