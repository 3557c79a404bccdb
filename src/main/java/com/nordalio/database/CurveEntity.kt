/*
 * Room table row for one curve of a diagnostic, also serializable with kotlinx.serialization;
 * leaving id at 0 lets Room assign it on insert.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Deleting a diagnostic also deletes its curves; the index serves lookups by diagnosticid.
 */
@Entity(
    indices = [Index(value=["diagnosticid"], name = "idx_curve_diagnosticid")],
    foreignKeys = [
        ForeignKey(
            entity = DiagnosticEntity::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("diagnosticid"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
@Serializable
data class CurveEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val diagnosticid: String = "",
    val kind: Int,
    val type: Int,
    val isload: Boolean,
    val color: Int,
    val title: String,
    val sensor: String,
)
