/*
 * Room access to load levels: insert, update, delete, and a full list sorted by type, then name,
 * then starting load.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LoadLevelDao {

    /**
     * REPLACE overwrites any row whose id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: LoadLevelEntity)

    @Update
    suspend fun update(item: LoadLevelEntity)

    @Delete
    suspend fun delete(item: LoadLevelEntity)

    @Query("SELECT * FROM LoadLevelEntity ORDER BY type, name, startload")
    suspend fun getAll(): List<LoadLevelEntity>


}
