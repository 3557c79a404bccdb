/*
 * Pairs a curve entity with a list of point entities in one kotlinx-serializable value.
 */
package com.nordalio.data

import com.nordalio.database.CurveEntity
import com.nordalio.database.PointEntity
import kotlinx.serialization.Serializable

@Serializable
data class TransferCurveData(
    val curve: CurveEntity,
    val points: List<PointEntity>
)
