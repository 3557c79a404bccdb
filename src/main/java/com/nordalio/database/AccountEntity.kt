/*
 * Defines one account row as a Room table that kotlinx.serialization can also encode, holding
 * profile text, a needSync flag and several Long server modification and sync stamps.
 */
package com.nordalio.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so AccountEntity() yields a row keyed by TEST_ACCOUNT_ID with all
 * stamps at 0.
 */
@Serializable
@Entity
data class AccountEntity(
    @PrimaryKey
    val id:String = TEST_ACCOUNT_ID,
    val created:Long = 0,
    val modified:Long = 0,
    val valid: LocalDate? = null,
    val name:String = "",
    val email:String = "",
    val country:String = "",
    val vatid: String? = null,
    val taxnumber:String? = null,
    val phone: String? = null,
    val address: String? = null,
    val homepage: String? = null,
    val needSync: Boolean = false,
    val serverAccountModified:Long = 0,
    val serverUserModified:Long = 0,
    val serverInvoiceModified:Long = 0,
    val serverPersonModified:Long = 0,
    val serverTemplateModified:Long = 0,
    val serverDiagnosticModified:Long = 0,
    val lastSynchronize:Long = 0,
    val lastSyncResult: String = ""
    )
