/*
 * Room data access for person rows: writes, lookups, name searches, sync tracking and purging of
 * soft-deleted rows. Most reads are limited to one account and to rows whose deleted flag is
 * false. The LIKE searches use the text exactly as passed, so any wildcards come from the caller.
 * For sync, findForSync returns flagged rows oldest-modified first and resetForSync clears the
 * flag for one id. deletedWasteBasket later removes only soft-deleted rows whose flag is already
 * cleared.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import kotlinx.datetime.LocalDate

@Dao
interface PersonDao {
    /**
     * ABORT makes an insert with an existing primary key throw, which is why savePerson checks for
     * the row first.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: PersonEntity)

    @Update
    suspend fun update(item: PersonEntity)

    // Updates the person if a row with the same id exists, otherwise inserts it.
    @Transaction
    suspend fun savePerson(item: PersonEntity) {
        // The read and the chosen write run in one transaction, so no other write can add the same
        // id in between.
        item.run {
            // getPersonById ignores the account and the deleted flag, so a soft-deleted row with
            // this id is updated instead of hitting the insert conflict.
            getPersonById(id)?.run {
                update(item)
            } ?: insert(item)
        }
    }

    /**
     * Physically removes the row by primary key, unlike the soft-delete flag that the queries
     * filter on.
     */
    @Delete
    suspend fun delete(item: PersonEntity)

    @Query("SELECT * FROM PersonEntity WHERE id=:personId")
    suspend fun getPersonById(personId: String): PersonEntity?

    @Query("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=:accountId AND id=:personId")
    suspend fun getById(accountId: String, personId: String): PersonEntity?

    @Query("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=:accountId AND (firstname like :text OR surname like :text) ORDER BY surname, firstname, dob")
    suspend fun find(accountId: String, text: String?): List<PersonEntity>?

    @Query("SELECT * FROM PersonEntity WHERE accountid=:accountId AND (firstname like :text OR surname like :text) ORDER BY surname, firstname, dob")
    suspend fun findIncludeDeleted(accountId: String, text: String?): List<PersonEntity>?

    @Query("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=:accountId AND (firstname=:firstname AND surname=:surname) ORDER BY surname, firstname, dob")
    suspend fun findByName(accountId: String, surname: String, firstname: String): List<PersonEntity>?

    @Query("SELECT * FROM PersonEntity WHERE deleted=false AND accountid=:accountId AND (firstname=:firstname AND surname=:surname AND dob=:dob) ORDER BY surname, firstname, dob")
    suspend fun findByNameAndDob(accountId: String, surname: String, firstname: String, dob: LocalDate): List<PersonEntity>?

    @Query("SELECT p.* FROM PersonEntity p LEFT JOIN DiagnosticEntity d ON d.personid=p.id WHERE p.deleted=false AND p.accountid=:accountId AND (p.modified>:modified OR d.modified>:modified) GROUP BY p.id ORDER BY surname, firstname, dob LIMIT :count")
    suspend fun findLast(accountId: String, modified: Long, count: Int): List<PersonEntity>?

    @Query("SELECT * FROM PersonEntity WHERE accountid=:accountId AND (firstname like :text OR surname like :text)")
    suspend fun findAll(accountId: String, text: String?): List<PersonEntity>?


    @Query("SELECT * FROM PersonEntity WHERE accountid=:accountId AND needSync=true ORDER BY modified")
    suspend fun findForSync(accountId: String): List<PersonEntity>?

    @Query("UPDATE PersonEntity SET needSync=false WHERE id=:id")
    suspend fun resetForSync(id: String)

    /**
     * Purges rows modified at or before the cutoff: with modifiedBefore=1000, a row modified at
     * 1000 goes and one at 1001 stays.
     */
    @Query("DELETE FROM PersonEntity WHERE deleted=true AND needSync=false AND modified<=:modifiedBefore")
    suspend fun deletedWasteBasket(modifiedBefore: Long)
}
