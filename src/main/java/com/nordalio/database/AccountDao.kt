/*
 * Room access to accounts, their users and one stored login. Plain inserts abort on a duplicate
 * id, while the transactional helpers choose the write: saveLogin keeps a single login row, and
 * saveUser updates or inserts. Sync runs in two steps: findUsersForSync lists flagged users,
 * oldest modified first, then resetUserForSync clears each flag by id.
 */
package com.nordalio.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface AccountDao {
    /**
     * ABORT makes inserting an account whose id already exists fail instead of overwriting it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: AccountEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLogin(item: LoginEntity)

    @Update
    suspend fun update(item: AccountEntity)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertUser(item: UserEntity)

    @Update
    suspend fun updateUser(item: UserEntity)

    @Query("SELECT * FROM AccountEntity ORDER BY id")
    suspend fun get(): List<AccountEntity>

    @Query("SELECT * FROM LoginEntity ORDER BY id LIMIT 1")
    suspend fun getLogin(): LoginEntity?

    @Query("DELETE FROM LoginEntity WHERE id<>:id")
    suspend fun deleteOtherLogin(id: String)

    /**
     * Removing every other login and then inserting with REPLACE leaves exactly one LoginEntity,
     * the given one.
     */
    @Transaction
    suspend fun saveLogin(item: LoginEntity) {
        deleteOtherLogin(item.id)
        insertLogin(item)
    }

    @Query("SELECT * FROM AccountEntity WHERE id=:id")
    suspend fun getById(id: String): AccountEntity?

    @Query("SELECT * FROM UserEntity WHERE id=:id")
    suspend fun getUserById(id: String): UserEntity?

    @Transaction
    suspend fun saveUser(item: UserEntity) {
        // The lookup decides the path, because insertUser aborts on an existing id.
        getUserById(item.id)?.let {
            updateUser(item)
        } ?: insertUser(item)
    }

    @Query("SELECT * FROM UserEntity WHERE accountid=:accountId ORDER BY id LIMIT 1")
    suspend fun getFirstUser(accountId: String): UserEntity?

    @Query("SELECT * FROM UserEntity WHERE accountid=:accountId AND needSync=true ORDER BY modified")
    suspend fun findUsersForSync(accountId: String): List<UserEntity>

    @Query("UPDATE UserEntity SET needSync=false WHERE id=:id")
    suspend fun resetUserForSync(id: String)

    @Query("UPDATE AccountEntity SET needSync=false WHERE id=:id")
    suspend fun resetForSync(id: String)
}
