/*
 * Stores templates as a Room table whose rows belong to an account; deleting an account row
 * cascades to its templates, and rows can also be serialized with kotlinx.serialization.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    foreignKeys = [ForeignKey(
        entity = AccountEntity::class,
        parentColumns = ["id"],
        childColumns = ["accountid"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [ Index("accountid", name = "idx_template_accountid")]
)
/**
 * Every field except content has a default, so content must always be passed when constructing a
 * row.
 */
data class TemplateEntity(
    @PrimaryKey
    val id: String = "",

    val accountid: String = "",
    val deleted: Boolean = false,
    val modified: Long = 0L,
    val type: Int = 0,
    val name: String = "",
    val content: ByteArray,
    val needSync: Boolean = false
)
