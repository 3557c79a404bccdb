package com.nordalio

import com.nordalio.data.AddCurveItem
import com.nordalio.data.ChartData
import com.nordalio.data.TransferCredentials
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import de.lorrevik.cashdesk.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Excerpt: this file holds one slice of the Repository class. It covers the
// suspend queries and updates for diagnostics, add-curve items and charts,
// which run on the IO dispatcher. Members used here but declared elsewhere:
//   val database: AppDatabase
//   val logger: Logger
//   val currentTimeSec: Long
class Repository {
  suspend fun getDiagnosticsForPerson(personid: String, includeDeleted: Boolean) = withContext(Dispatchers.IO) {
    database.diagnosticDao.run {
      if (includeDeleted) {
        getForPersonIncludeDeleted(personid)
      } else {
        getForPerson(personid)
      }
    }
  }

  suspend fun removeDiagnostic(diagnostic: DiagnosticEntity, delete: Boolean, upload: Boolean, credentials: TransferCredentials) =
    withContext(Dispatchers.IO) {
      val diagDao = database.diagnosticDao
      // regardless of uploading, store the delete flag on this dataset and mark it dirty
      val deletedDiag = diagnostic.copy(deleted = delete, deletedAt = currentTimeSec, dirty = true)
      // deletedAt is stamped even when delete is false, so a restore also gets a new time. dirty =
      // true keeps the row pending sync until an upload succeeds.
      diagDao.update(deletedDiag)
      logger.log("diagnostic marked as deleted ($delete) ${deletedDiag.id}")
      // The local update above always runs. Only the upload is skipped, when upload is false or
      // for the test account.
      if (!upload || credentials.accountid == TEST_ACCOUNT_ID) return@withContext
      try {
        // upload the chart -- and VERY IMPORTANT, only if not a test account!
        val apiService = ApiService.getInstance()
        val chart = diagDao.loadChart(diagnostic.id)
        val result = apiService.uploadChart(chart, credentials)
        if (result.success) {
          // Sync state is reset only on success, so a failed or throwing upload leaves the row
          // dirty.
          diagDao.resetForSync(deletedDiag.id)
        }
      } catch (exc: Exception) {
        // Exceptions are logged and swallowed, so the caller sees normal completion either way.
        logger.logException("unable to upload diagnostic ${diagnostic.id}", exc)
      }
    }


  suspend fun loadChart(diagnosticid: String): ChartData = withContext(Dispatchers.IO) {
    database.diagnosticDao.loadChart(diagnosticid)
  }

  suspend fun findAddCurve(
    accountId: String,
    type: Int,
    text: String,
    currentPerson: PersonEntity
  ): List<AddCurveItem> =
    withContext(Dispatchers.IO) {
      val diagDao = database.diagnosticDao
      val curves = ArrayList<AddCurveItem>()
      // With empty text, accountId is not used.
      if (text.isEmpty()) {
        // no filter: only the current person's diagnostics
        diagDao.findDiagnosticsForPerson(currentPerson.id, type).forEach { diag ->
          curves.add(AddCurveItem(currentPerson, diag))
        }
      } else {
        // prefix search across the account's persons
        val search = "$text%"
        // The search pattern is the text plus "%", e.g. "Ann" becomes "Ann%".
        diagDao.findPersonDiagnostics(accountId, type, search).forEach { (person, diagnostics) ->
          diagnostics.forEach { diag ->
            curves.add(AddCurveItem(person, diag))
          }
        }
      }
      curves
    }
}
