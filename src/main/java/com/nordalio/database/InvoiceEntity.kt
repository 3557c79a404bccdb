/*
 * Describes an invoice row stored as a Room table, also serializable with kotlinx.serialization.
 * Deleting the referenced account sets accountid to null, so the invoice is kept, and the named
 * index on accountid speeds lookups and the foreign-key check.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
@Entity(
    foreignKeys = [
        ForeignKey(
            entity = AccountEntity::class,
            parentColumns = ["id"],
            childColumns = ["accountid"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [
        Index(value = ["accountid"], name = "idx_invoice_accountid")
    ]
)
/**
 * Only id and modified have defaults, so every other field must be given when an instance is
 * built; accountid is null or an existing account id.
 */
data class InvoiceEntity(
    @PrimaryKey val id: String = "",
    val accountid: String?,
    val year: Int,
    val number: Int,
    val invoicedate: LocalDate,
    val name: String,
    val email: String,
    val country: String,
    val vatid: String?,
    val taxnumber: String?,
    val netamount: Int,
    val vatrate: Int,
    val grossamount: Int,
    val canceldate: LocalDate?,
    val duration: String,
    val startdate: LocalDate?,
    val enddate: LocalDate?,
    val paid: Int,
    val paydate: LocalDate?,
    val modified: Long = 0
)
