package com.nordalio.data

/**
 * Единицы получаемых с устройства данных.
 */
data class UnitData(
    val type: SensorType,
    val minValue: Int = 0,
    val maxValue: Int = 100,
    val hide: Boolean = false //Позволяет скрывать тип данных.
)
