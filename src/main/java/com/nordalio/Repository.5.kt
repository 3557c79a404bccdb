package com.nordalio

import com.nordalio.data.ChartData
import com.nordalio.data.TransferCredentials
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import de.lorrevik.cashdesk.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository {
    suspend fun saveDiagnostic( chart: ChartData, upload: Boolean, credentials: TransferCredentials ) : ChartData = withContext(Dispatchers.IO) {
        // Taken before an id is assigned, because after the copy every diagnostic has an id.
        val isNew = chart.diagnostic.id.isEmpty()
        val dd : ChartData
        if( chart.diagnostic.id.isEmpty()) {
             // Every save marks the diagnostic as having unsynced changes until an upload
             // succeeds.
             dd = chart.copy(
                diagnostic = chart.diagnostic.copy(
                    id = nextUUID(),
                    updated = currentTimeSec,
                    unsafedChanges = true
                )
            )
            logger.log("new diagnostic given id " + dd.diagnostic.id)
        } else {
            dd = chart.copy(
                diagnostic = chart.diagnostic.copy(
                    updated = currentTimeSec,
                    unsafedChanges = true
                ),
            )
        }
        // the dao gets true for a diagnostic that already had an id
        var result: ChartData = database.diagnosticDao.save(dd, !isNew)
        logger.log("diagnostic saved in db " + result.diagnostic.id )
        // Upload is skipped for the test account, and any upload exception is only logged, so the
        // local save stands and unsafedChanges stays true.
        if(upload && credentials.accountid != TEST_ACCOUNT_ID) try {
            val apiService = ApiService.getInstance()
            val uploadDiagnosticResult =
                apiService.uploadChart( result, credentials )
            if (uploadDiagnosticResult.success) {
                // The flag is cleared in the db and in the returned copy only on success, so the
                // two stay in step.
                database.diagnosticDao.resetForSync(result.diagnostic.id)
                result = result.copy(
                    diagnostic = result.diagnostic.copy( unsafedChanges = false ),
                )
            }
        } catch (ex: Exception) {
            logger.logException("unable to upload diagnostic " + result.diagnostic.id, ex)
        }
        result
    }

    suspend fun uploadDiagnostic( diagnostic: DiagnosticEntity, credentials: TransferCredentials ) : DiagnosticEntity = withContext(Dispatchers.IO) {
        var copy = diagnostic
        val chartData = loadChart( copy.id )
        val apiService = ApiService.getInstance()
        val uploadDiagnosticResult =
            apiService.uploadChart( chartData, credentials )
        if (uploadDiagnosticResult.success) {
            database.diagnosticDao.resetForSync(copy.id)
            copy = copy.copy( unsafedChanges = false )
        } else throwRestError( uploadDiagnosticResult.error ?: "" )
        copy
    }

    suspend fun findChart( personId : String, type : Int, creation : Long  ) : ChartData? = withContext(Dispatchers.IO) {
        val diagnosticEntities = database.diagnosticDao.findByPersonAndCreation(personId, creation )
        // When several diagnostics match, only the first one's chart is loaded.
        if( diagnosticEntities.isEmpty()) null
        else loadChart( diagnosticEntities.first().id )
    }


}
