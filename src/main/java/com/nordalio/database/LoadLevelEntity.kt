package com.nordalio.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Levels left with the default empty id share one primary key, so inserts replace each other.
 */
@Entity
data class LoadLevelEntity(

    @PrimaryKey
    val id: String = "",

    val name: String,

    val type: Int,

    //! Startlast
    val startload: Int,

    //! Laststeigerung je Stufe
    val stepload: Int,

    //! Dauer je Stufe
    val interval: Int = 3000,

    //! opt. Zeit vor Start der ersten Stufe (keine Last)
    val pause: Int = 0
)
