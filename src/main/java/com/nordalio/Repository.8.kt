package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.database.UserEntity
import com.nordalio.model.LocaleHelper
import de.lorrevik.cashdesk.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository {

    suspend fun saveThresholds(
        diagnosticId: String,
        thresholds: MutableList<ThresholdEntity>,
        upload: Boolean,
        credentials: TransferCredentials
    ): MutableList<ThresholdEntity> = withContext(Dispatchers.IO) {
        val diagnosticDao = database.getDiagnosticDao()
        if ( !upload )
            // Without upload, saving and marking modified happen in a single DAO call.
            return@withContext diagnosticDao.saveThresholdsAndSetModified(diagnosticId, thresholds)

        // Stays false if saving or uploading throws, so the finally block still marks the
        // diagnostic modified before the exception propagates.
        var success = false
        try {
            val thresholds2 = diagnosticDao.saveThresholds(diagnosticId, thresholds)
            // Uploads and returns the list produced by the save, not the caller's input list.
            val res = ApiService.Companion.getInstance().uploadThresholds(thresholds2, diagnosticId, credentials)
            success = res.success

            return@withContext thresholds2
        }
        finally {
            // keep the diagnostic marked as modified unless the upload succeeded
            if ( !success )
                diagnosticDao.setDiagnosticModified(diagnosticId, currentTimeSec)
        }
    }

    suspend fun getTemplate( accountId: String, name: String, type: Int ) = withContext(Dispatchers.IO) {
        val templateList = database.getTemplateDao().find(accountId, name, type )
        // Only the first match is returned; null when nothing matches.
        return@withContext if ( templateList.isEmpty() ) null else templateList[0]
    }

    /**
     * get templates of a given account
     */
    suspend fun getTemplates(accountId: String) = withContext(Dispatchers.IO) {
        database.getTemplateDao().getAll(accountId)
    }

    suspend fun getAccount(login: LoginEntity) = withContext( Dispatchers.IO ) {
        val accountDao = database.getAccountDao()
        var accountEntity = accountDao.getById(login.accountid)
        // create new account
        if ( accountEntity == null ) {
            // No stored account yet, so one is created with both timestamps set to the current
            // time and the locale's country code.
            accountEntity = AccountEntity( login.accountid, currentTimeSec, currentTimeSec, countryCode = LocaleHelper.getCountryCode() )
            accountDao.insert( accountEntity )
        }
        return@withContext accountEntity
    }

    suspend fun getUser( login: LoginEntity ) = withContext( Dispatchers.IO ) {
        // Never returns null; a default UserEntity stands in when no user matches.
        return@withContext database.getAccountDao().getUserById( login.userid ) ?: UserEntity()
    }

}
