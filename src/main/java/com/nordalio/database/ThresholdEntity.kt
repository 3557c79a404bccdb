/*
 * Room table of threshold rows, each tied to one diagnostic record and also serializable with
 * kotlinx.serialization.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * The composite key allows one row per diagnosticid and type pair, and deleting the parent
 * DiagnosticEntity cascades to its rows.
 */
@Entity(
    primaryKeys = ["diagnosticid", "type"],
    foreignKeys = [
        ForeignKey(
            entity = DiagnosticEntity::class,
            parentColumns = ["id"],
            childColumns = ["diagnosticid"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["diagnosticid"], name = "idx_threshold_diagnosticid")]
)
@Serializable
data class ThresholdEntity(
    val diagnosticid: String,
    val type: Int,
    val time: Int,
    val loadvalue: Int,
    val heartrate: Int
)
