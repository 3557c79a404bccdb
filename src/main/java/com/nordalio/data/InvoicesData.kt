/*
 * Pairs a list of invoices, empty by default, with one optional invoice as details.
 */
package com.nordalio.data

import com.nordalio.database.InvoiceEntity

data class InvoicesData(
    val invoices: List<InvoiceEntity> = emptyList(),
    val details: InvoiceEntity? = null
)
