package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.ThresholdEntity
import de.lorrevik.cashdesk.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository {

    /**
     * Removes the given threshold and marks the leading diagnostic as modified,
     * unless it was uploaded successfully.
     * If [upload] is true, uploads immediately.
     */
    suspend fun removeThreshold(threshold: ThresholdEntity, upload: Boolean,
                                    credentials: TransferCredentials
    ): Unit = withContext(Dispatchers.IO) {
        with(database.diagnosticDao) {
            val leadingId = threshold.diagnosticid
            if (upload) {
                var uploaded=false;
                try {
                    deleteThreshold(threshold)
                    // Sends all thresholds still stored for the diagnostic, read after the delete
                    // so the removed one is left out.
                    uploaded = ApiService.getInstance()
                        .uploadThresholds(getThresholdForDiagnostic(leadingId), leadingId, credentials)
                        .success
                } finally {
                    // Runs even when the delete or the upload throws, so the diagnostic is marked
                    // modified unless the server reported success; any exception still propagates.
                    if (!uploaded) {
                        setDiagnosticModified(leadingId, currentTimeSec)
                    }
                }
            } else {
                deleteThresholdAndSetModified(threshold)
            }
        }
    }

    /**
     * Save a threshold. Return the saved entity.
     * If [upload] is true, uploads immediately.
     */
    suspend fun saveThreshold(threshold: ThresholdEntity, upload: Boolean,
                                  credentials: TransferCredentials): ThresholdEntity = withContext(Dispatchers.IO) {
        with(database.diagnosticDao) {
            val leadingId = threshold.diagnosticid
            if (upload) {
                var uploaded = false;
                val saved : ThresholdEntity;
                try {
                    // This one-argument call resolves to the DAO, not to this method.
                    saved = saveThreshold(threshold)
                    uploaded = ApiService.getInstance()
                        .uploadThresholds(getThresholdForDiagnostic(leadingId), leadingId, credentials)
                        .success
                } finally {
                    if (!uploaded) {
                        setDiagnosticModified(leadingId, currentTimeSec)
                    }
                }
                // Only reached when the try block completed, so saved is always assigned here.
                return@withContext saved
            } else {
                return@withContext saveThresholdAndSetModified(threshold)
            }
        }
    }


}
