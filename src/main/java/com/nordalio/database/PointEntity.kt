/*
 * Room table of integer time/value points; the composite key (curveid, time) allows at most one
 * value per curve and time.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    indices = [Index(value = ["curveid"], name = "idx_point_curveid")],
    primaryKeys = ["curveid", "time"],
    foreignKeys = [
        ForeignKey(
            entity = CurveEntity::class,
            parentColumns = ["id"],
            childColumns = ["curveid"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * Deleting a CurveEntity row cascades to its points.
 */
data class PointEntity(
    val curveid: Long = 0,
    val time: Int,
    val value: Int
)
