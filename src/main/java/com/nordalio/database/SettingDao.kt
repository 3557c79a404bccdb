/*
 * Declares the settings DAO: getAll reads every stored setting and insertAll writes a list of
 * them.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SettingDao {

    /**
     * There is no ORDER BY, so rows come back in no fixed order.
     */
    @Query("SELECT * FROM SettingEntity")
    suspend fun getAll(): List<SettingEntity>

    /**
     * REPLACE overwrites a setting with the same name.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<SettingEntity>)
}
