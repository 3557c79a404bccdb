/*
 * Defines a person record that Room stores as a table row linked to an account, and that
 * kotlinx.serialization can encode with the birth date written as an ISO-8601 date string; every
 * field has a default, so an instance can be built with no arguments.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Deleting an account row cascades to delete its persons; the four-column index on account, names
 * and birth date is not declared unique, so identical people may coexist.
 */
@Serializable
@Entity(
    indices = [
        Index(value = ["firstname"], name = "idx_person_firstname"),
        Index(value = ["surname"], name = "idx_person_surname"),
        Index(
            value = ["accountid", "firstname", "surname", "dob"],
            name = "idx_person_uname"
        ),
        Index(value = ["accountid"], name = "idx_person_accountid"),
    ],
    foreignKeys = [
        ForeignKey(
            entity = AccountEntity::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("accountid"),
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class PersonEntity(
    @PrimaryKey
    val id: String = "", // id
    val accountid: String = "", // 账户ID
    val deleted: Boolean = false, // 是否已删除
    val modified: Long = 0, // 修改时间戳
    val firstname: String = "", // 名
    val surname: String = "", // 姓
    @Serializable(with = LocalDateIso8601Serializer::class)
    val dob: LocalDate? = null, // 出生日期
    val gender: String? = null,      // 性别
    val weight: Int? = null,         // 体重
    val height: Int? = null,         // 身高

    val needSync: Boolean = false, // 是否需要同步
)
