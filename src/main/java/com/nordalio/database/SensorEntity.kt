/*
 * Room table of sensors keyed by a string id; selected, title and address set SensorDao's sort
 * order.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class SensorEntity(
    @PrimaryKey
    val id: String = "",
    val kind: Int,
    val type: Int,
    val address: String,
    val selected: Boolean,
    val name: String,
    val title: String,
    val color: Int
)
