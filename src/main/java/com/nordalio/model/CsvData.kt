/*
 * Holds one record of person details, a sensor type code and identity, and separate sensor and
 * load point lists. Every field has a default, so an empty instance can be built, and only
 * loadType can be reassigned.
 */
package com.nordalio.model

import com.nordalio.data.SensorType
import com.nordalio.database.PointEntity
import kotlinx.datetime.LocalDate

data class CsvData (
    val name: String = "",
    val dateOfBirth: LocalDate? = null,
    val weight: Int? = null,
    val height: Int? = null,
    val sensorType: Int = SensorType.Unknown.value,
    val sensorId: String? = null,
    val sensorTitle: String? = null,
    var loadType: Int? = null,
    val year: String = "",
    val creation: Long = 0L,
    val sensorData: MutableList<PointEntity> = mutableListOf(),
    val loadData: MutableList<PointEntity> = mutableListOf()
)
