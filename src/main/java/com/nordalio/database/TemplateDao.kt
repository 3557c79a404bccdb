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

    /**
     * Rows flagged deleted are left out here and in find, but stay in the table.
     */
    @Query("SELECT * FROM TemplateEntity WHERE ${TemplateEntity::deleted.name}=false AND ${TemplateEntity::accountid.name}=:accountId ORDER BY ${TemplateEntity::name.name}")
    suspend fun getAll(accountId: String): List<TemplateEntity>

    @Query("SELECT * FROM TemplateEntity WHERE ${TemplateEntity::deleted.name}=false AND ${TemplateEntity::accountid.name}=:accountId AND ${TemplateEntity::name.name}=:name AND ${TemplateEntity::type.name}=:type ORDER BY ${TemplateEntity::name.name}")
    suspend fun find(accountId: String, name:String, type:Int): List<TemplateEntity>

    /**
     * Unlike getAll and find, this includes deleted rows, so deletions still sync; oldest modified
     * first.
     */
    @Query("SELECT * FROM TemplateEntity WHERE ${TemplateEntity::accountid.name}=:accountId AND ${TemplateEntity::needSync.name}=true ORDER BY ${TemplateEntity::modified.name}")
    suspend fun findForSync(accountId: String): List<TemplateEntity>

    /**
     * Clears only the flag; an id with no row changes nothing.
     */
    @Query("UPDATE TemplateEntity SET ${TemplateEntity::needSync.name}=false WHERE ${TemplateEntity::id.name}=:id")
    suspend fun resetForSync(id: String)
}
