/*
 * Defines a serializable Room table row for one diagnostic of a person, tied to a PersonEntity row
 * through personid, so deleting that person also deletes its diagnostics.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The personid index lets per-person lookups and cascade deletes avoid a full table scan.
 */
@Serializable
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = PersonEntity::class,
            parentColumns = ["id"],
            childColumns = ["personid"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["personid"], name = "idx_diagnostic_personid")
    ]
)
/**
 * Every field except creation has a default, so callers must always pass creation.
 */
data class DiagnosticEntity(

    @PrimaryKey
    val id: String = "",

    val deleted: Boolean = false,

    val modified: Long = 0,
    val personid: String = "",

    val type: Int = 0,

    val creation: Long,
    val loadlevelname: String? = null,

    // Starting load
    val startload: Int = 0,

    // Step size
    val stepload: Int = 0,

    // Step duration/Interval
    val interval: Int = 0,

    // Break length
    val pause: Int = 0,

    // Sync needed flag
    val needSync: Boolean = false
)
