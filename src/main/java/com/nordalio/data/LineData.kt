/*
 * Ties a curve entity to a sensor address, a current integer value and its points, where every
 * field except the curve has a default.
 */
package com.nordalio.data

import com.nordalio.database.CurveEntity
import com.nordalio.database.PointEntity

data class LineData(
    val curve: CurveEntity,
    val sensorAddress: String = "",
    val currentValue: Int = 0,
    val values: List<PointEntity> = emptyList()
)
