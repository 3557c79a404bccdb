package com.nordalio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored setting: the name is the key, the value is kept as text.
 */
@Entity
data class SettingEntity(
    @PrimaryKey val name: String,
    val value: String
)
