/*
 * Room data access for sensor rows, with suspend functions to be called from coroutines.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SensorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: SensorEntity)

    @Update
    suspend fun update(item: SensorEntity)

    @Delete
    suspend fun delete(item: SensorEntity)

    /**
     * The ascending sort puts unselected sensors (stored as 0) before selected ones, then orders
     * by title and address.
     */
    @Query("SELECT * FROM SensorEntity ORDER BY selected, title, address")
    suspend fun getAll(): List<SensorEntity>
}
