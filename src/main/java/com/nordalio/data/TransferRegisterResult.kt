/*
 * Holds account details, user details, a token, an optional invoice and a success flag with error
 * text in one serializable reply object.
 */
package com.nordalio.data

import com.nordalio.database.InvoiceEntity
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any field: success then reads
 * false and the timestamps read 0.
 */
@Serializable
data class TransferRegisterResult(
    val accountid: String? = null,
    val name: String? = null,
    val email: String? = null,
    val country: String? = null,
    val vatid: String? = null,
    val taxnumber: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val homepage: String? = null,
    val created: Long = 0L,
    val modified: Long = 0L,
    val valid: LocalDate? = null,
    val userid: String? = null,
    val username: String? = null,
    val useremail: String? = null,
    val usermodified: Long = 0L,
    val token: String? = null,
    val invoice: InvoiceEntity? = null,
    val success: Boolean = false,
    val error: String? = null
)
