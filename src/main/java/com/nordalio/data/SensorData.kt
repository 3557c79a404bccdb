/*
 * Wraps a stored sensor entity with live state; the defaults describe a disconnected sensor with
 * no value and offline battery.
 */
package com.nordalio.data

import com.nordalio.database.SensorEntity

data class SensorData(
    val entity: SensorEntity,
    val connected: Boolean = false,
    val value: Int = SensorConstants.SENSOR_NO_VALUE,
    val batteryLevel: Int = SensorConstants.SENSOR_OFFLINE,
    val batteryTime: Long = 0L
)
