/*
 * Room table of timestamped log text; id 0 lets Room assign the key on insert.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LoggingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val time: Long,
    val text: String
)
