/*
 * Serializable result holding an optional invoice, a success flag that defaults to false and an
 * optional error.
 */
package com.nordalio.data

import com.nordalio.database.InvoiceEntity
import kotlinx.serialization.Serializable

@Serializable
data class TransferExtendContractResult(
    val invoice: InvoiceEntity? = null,
    val success: Boolean = false,
    val error: String? = null
)
