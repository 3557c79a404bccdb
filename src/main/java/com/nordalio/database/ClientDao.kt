/*
 * Keeps client rows, where an insert with an existing id replaces that row.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ClientDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ClientEntity)

    /**
     * Returns the row with the smallest id, or null when empty.
     */
    @Query("SELECT * FROM ClientEntity ORDER BY id LIMIT 1")
    suspend fun get(): ClientEntity?
}
