package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * Key is (curveid, time), so a curve holds at most one value per time; deleting its CurveEntity
 * deletes its points.
 */
@Serializable
@Entity(
    indices = [Index(value = [PointEntity::curveid.name], name = "idx_point_curveid")],
    primaryKeys = [PointEntity::curveid.name, PointEntity::time.name],
    foreignKeys = [
        ForeignKey(
            entity = CurveEntity::class,
            parentColumns = [CurveEntity::id.name],
            childColumns = [PointEntity::curveid.name],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class PointEntity(
    val curveid: Long = 0,
    val time: Int,
    val value: Int
)
