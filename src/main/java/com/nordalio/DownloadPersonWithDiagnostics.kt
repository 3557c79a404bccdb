/*
 * Fetches a person and their diagnostics from the server and saves the person under the caller's
 * account. Each received diagnostic is saved as already synced, then the full diagnostic list for
 * that person is read back from the local database.
 */
package com.nordalio

import com.nordalio.data.PersonWithDiagnostics
import com.nordalio.data.TransferCredentials
import com.nordalio.database.PersonEntity

import de.lorrevik.cashdesk.ApiService

internal suspend fun Repository.downloadPersonWithDiagnostics(person: PersonEntity, credentials: TransferCredentials): PersonWithDiagnostics {
    val apiService = ApiService.getInstance()
    val transfer = apiService.downloadPerson(person, credentials)
    if (!transfer.success) throwRestError(transfer.error ?: "")
    // A successful reply with no person is treated as an error.
    val downloadedPerson = transfer.person ?: throw Exception("got no person from server")
    val updatedPerson = downloadedPerson.copy(
        accountid = credentials.accountid
    )
    database.personDao.update(updatedPerson)
    val diagnosticDao = database.diagnosticDao
    transfer.diagnostics?.forEach {
        val diag = apiService.convertToChart(it)
        // needSync is set to false to mark the chart as matching the server, and the second save
        // argument is passed as true.
        diagnosticDao.save(diag.copy(
            diagnostic = diag.diagnostic.copy(needSync = false)), true)
    }
    // This reads by the argument person's id and returns every stored diagnostic, including ones
    // absent from this response.
    val updatedDiagnostics = diagnosticDao.getForPerson(person.id)
    return PersonWithDiagnostics(updatedPerson, updatedDiagnostics)
}
