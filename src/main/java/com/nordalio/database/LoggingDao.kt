/*
 * Room access to log entries: append one, list all or a time range newest first, and delete
 * entries older than a given time.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LoggingDao {

    @Insert
    suspend fun insert(item: LoggingEntity)

    @Query("SELECT * FROM LoggingEntity ORDER BY time DESC")
    suspend fun getAll(): List<LoggingEntity>

    @Query("SELECT * FROM LoggingEntity WHERE time BETWEEN :start AND :end ORDER BY time DESC")
    suspend fun getBetween(start: Long, end: Long): List<LoggingEntity>

    /**
     * Strictly older: an entry whose time equals olderThan is kept.
     */
    @Query("DELETE FROM LoggingEntity WHERE time<:olderThan")
    suspend fun cleanUp(olderThan: Long)

}
