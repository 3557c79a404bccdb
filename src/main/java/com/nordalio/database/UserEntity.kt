/*
 * Describes a Room table row for a user tied to an account, which kotlinx.serialization can also
 * encode and decode.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Deleting an AccountEntity row cascades to every user whose accountid matches its id, and the
 * accountid index keeps those child lookups fast.
 */
@Serializable
@Entity(
    foreignKeys =
    [
        ForeignKey(
            entity = AccountEntity::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("accountid"),
            onDelete = ForeignKey.CASCADE
        )],
    indices = [Index(value = ["accountid"], name = "idx_user_accountid")]
)
/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field.
 */
data class UserEntity(

    @PrimaryKey
    val id: String = "",

    val accountid: String = "",

    val modified: Long = 0,

    val deleted: Boolean = false,

    val name: String = "",

    val email: String = "",

    val needSync: Boolean = false,
)
