/*
 * Room data access for templates scoped per account, where rows flagged deleted are hidden from
 * normal reads but stay in the table.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TemplateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: TemplateEntity)

    @Update
    suspend fun update(item: TemplateEntity)

    @Delete
    suspend fun delete(item: TemplateEntity)

    @Query("SELECT * FROM TemplateEntity WHERE deleted=false AND accountid=:accountId ORDER BY name")
    suspend fun getAll(accountId: String): List<TemplateEntity>

    @Query("SELECT * FROM TemplateEntity WHERE deleted=false AND accountid=:accountId AND name=:name AND type=:type ORDER BY name")
    suspend fun find(accountId: String, name:String, type:Int): List<TemplateEntity>

    /**
     * Unlike the other reads, this includes deleted rows, so pending deletions are returned too,
     * oldest modification first.
     */
    @Query("SELECT * FROM TemplateEntity WHERE accountid=:accountId AND needSync=true ORDER BY modified")
    suspend fun findForSync(accountId: String): List<TemplateEntity>

    /**
     * Clears needSync for one row, which drops it from later findForSync results.
     */
    @Query("UPDATE TemplateEntity SET needSync=false WHERE id=:id")
    suspend fun resetForSync(id: String)
}
