/*
 * Holds one serializable transfer download reply: a success flag, optional error text, and for the
 * account, users, invoices, persons, templates and diagnostics an optional payload paired with a
 * nullable Long, where the last three also carry a Boolean flag.
 */
package com.nordalio.data

import com.nordalio.database.AccountEntity
import com.nordalio.database.InvoiceEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.UserEntity
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts a payload that omits any field and leaves it
 * null or false.
 */
@Serializable
data class TransferDownloadResult(
    val success: Boolean = false,
    val error: String? = null,
    val account: AccountEntity? = null,

    val accountModified: Long? = null,

    val users: List<UserEntity>? = null,
    val usersModified: Long? = null,

    val invoices: List<InvoiceEntity>? = null,
    val invoicesModified: Long? = null,

    val persons: List<PersonEntity>? = null,
    val personsModified: Long? = null,
    val morePersons: Boolean = false,

    val templates: List<TransferTemplateData>? = null,
    val templatesModified: Long? = null,
    val moreTemplates: Boolean = false,

    val diagnostics: List<TransferDiagnosticComplete>? = null,
    val diagnosticsModified: Long? = null,
    val moreDiagnostics: Boolean = false
)
