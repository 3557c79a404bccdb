/*
 * Room table that stores a login token linking a user to an account, along with the time and
 * result of its most recent check. Deleting the parent account or user also deletes its logins.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The indices on both foreign-key columns let cascading deletes and lookups by user or account
 * find rows without scanning the table.
 */
@Serializable
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = AccountEntity::class,
            parentColumns = ["id"],
            childColumns = ["accountid"],
            onDelete = ForeignKey.CASCADE,
        ),
        ForeignKey(
            entity = UserEntity::class,
            parentColumns = ["id"],
            childColumns = ["userid"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index(value = ["accountid"], name = "idx_login_accountid"),
        Index(value = ["userid"], name = "idx_login_userid")
    ]
)
data class LoginEntity(
    @PrimaryKey val id: String = "",
    val userid: String = "",
    val accountid: String = "",
    val token: String = "",
    val created: Long = 0,
    val lastCheck: Long = 0,
    val checkStatus: Int = 0,
    val checkError: String? = null,
    val lastCheckSuccess: Long = 0
)
