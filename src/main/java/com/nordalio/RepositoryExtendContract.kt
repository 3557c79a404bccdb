/*
 * Requests a contract extension from the server and stores any invoice it returns locally, stamped
 * with the caller's account id.
 */
package com.nordalio

import com.nordalio.data.ContractPriceData
import com.nordalio.data.TransferCredentials
import com.nordalio.data.TransferExtendContractResult
import com.nordalio.database.InvoiceEntity

import de.lorrevik.cashdesk.ApiService

suspend fun Repository.extendContractInternal(
    contract: ContractPriceData,
    credentials: TransferCredentials
): InvoiceEntity? {
    val result: TransferExtendContractResult = ApiService.getInstance().extendContract(contract, credentials)
    if (!result.success)
        throwRestError(result.error ?: "")
    logger.log("extend contract server success")
    result.invoice?.also {
        val invoiceDao = database.invoiceDao
        // The copy takes the credentials' account id, so the saved row belongs to the requesting
        // account.
        val invoiceToSave = it.copy(
            accountid = credentials.accountid,
        )
        invoiceDao.saveInvoice(invoiceToSave)
        return invoiceToSave
    }
    // A successful call that returns no invoice yields null.
    return null
}
