/*
 * Synchronizes one account's local database with the server in two phases. First it pushes each
 * locally flagged account, user, template, person and diagnostic chart, clearing a flag only when
 * that upload reports success. Then it pulls the records the server reports as modified and saves
 * them locally with the sync flag off. Failures on single records are caught and logged so the
 * rest still run, and each downloaded type keeps its own error count. Those counts decide which
 * server watermarks advance before the account is written once with the sync time and a summary
 * text.
 */
package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.database.TemplateEntity
import de.lorrevik.cashdesk.ApiService
import kotlin.io.encoding.Base64

/**
 * Keeps no mutable state of its own between calls; every call reads and writes through the
 * repository's database DAOs and logger.
 */
class RepositorySync(
    private val transferCredentials: TransferCredentials,
    private val repository: Repository,
) {
    /**
     * Returns true only when another call is worth making to fetch more records. A missing
     * account, or an exception from the account upload or the download request, propagates to the
     * caller because those calls sit outside any try block.
     */
    suspend fun synchronize(): Boolean {
        // The test account is never synchronized, and returning false tells the caller not to
        // repeat.
        if(transferCredentials.accountid== TEST_ACCOUNT_ID) return false
        val accountDao=repository.database.accountDao
        val personDao=repository.database.personDao
        val templateDao=repository.database.templateDao
        val diagnosticDao=repository.database.diagnosticDao
        val apiService=ApiService.getInstance()
        val syncLog = StringBuilder()


        // Held as a var because it is replaced by copies that carry the sync results, and it is
        // written back once at the end.
        var account = accountDao.getById(transferCredentials.accountid)?:throw Exception("account not found")

        // Unlike the per-record loops below, this upload is not wrapped in try/catch, so an
        // exception here aborts the whole sync before any user, template, person or diagnostic is
        // uploaded.
        if(account.needSync) {
            val uploadResult=apiService.uploadAccount(account,transferCredentials)
            if(!uploadResult.success) {
                repository.logger.log("upload account no-success ${account.id}, ${account.name}: ${uploadResult.error}" )
            } else {
                accountDao.resetForSync(account.id)
                // Keeps the in-memory copy in step with resetForSync; otherwise the final
                // accountDao.update would store needSync = true again.
                account = account.copy(needSync = false)
            }
        }
        val users=accountDao.findUsersForSync(transferCredentials.accountid)
        // Each user gets its own try block, so one failed or throwing upload leaves that user
        // flagged for the next sync and the loop goes on.
        for(user in users) {
            try {
                repository.logger.log("sync upload user ${user.id}, ${user.name}")
                val uploadResult = apiService.uploadUser(user, transferCredentials)
                if (!uploadResult.success) {
                    repository.logger.log("upload user no-success ${user.id}, ${user.name}: ${uploadResult.error}" )
                } else {
                    accountDao.resetUserForSync(user.id)
                }
            } catch (e: Exception) {
                repository.logger.logException("sync upload user ${user.id}, ${user.name}", e)
            }
        }

        val templates=templateDao.findForSync(transferCredentials.accountid)
        for(template in templates) {
            try {
                repository.logger.log("sync upload template ${template.id}, ${template.name}")
                val uploadResult = apiService.uploadTemplate(template, transferCredentials)
                if (!uploadResult.success) {
                    repository.logger.log("upload template no-success ${template.id}, ${template.name}: ${uploadResult.error}" )
                } else {
                    templateDao.resetForSync(template.id)
                }
            } catch (e: Exception) {
                repository.logger.logException("sync upload template ${template.id}, ${template.name}", e)
            }
        }


        // orEmpty() turns a null result into an empty list, so the loop simply does nothing.
        val persons=personDao.findForSync(transferCredentials.accountid).orEmpty()
        for(person in persons) {
            try {
                repository.logger.log("sync upload person ${person.id}, ${person.surname}, ${person.firstname}")
                val uploadResult = apiService.uploadPerson(person, transferCredentials)
                if (!uploadResult.success) {
                    repository.logger.log("upload person no-success ${person.id}, ${person.surname}, ${person.firstname}: ${uploadResult.error}")
                } else {
                    personDao.resetForSync(person.id)
                }
            } catch (e: Exception) {
                repository.logger.logException("sync upload person ${person.id}, ${person.surname}, ${person.firstname}",e)
            }
        }


        val diagnostics=diagnosticDao.findForSync(transferCredentials.accountid)
        for(diagnostic in diagnostics) {
            try {
                repository.logger.log("sync upload diagnostic ${diagnostic.id}, ${diagnostic.personid}")
                // The full chart is loaded per diagnostic, so a failure while loading it is caught
                // and logged the same way as a failed upload.
                val chart = diagnosticDao.loadChart(diagnostic.id)
                val uploadResult = apiService.uploadChart(chart, transferCredentials)
                if (!uploadResult.success) {
                    repository.logger.log("sync upload diagnostic ${diagnostic.id}, ${diagnostic.personid}: ${uploadResult.error}")
                } else {
                    diagnosticDao.resetForSync(diagnostic.id)
                }
            } catch (e: Exception) {
                repository.logger.logException("sync upload person ${diagnostic.id}, ${diagnostic.personid}",e)
            }
        }




        // Download runs only after all uploads. On failure it returns false before lastSynchronize,
        // syncLog or any watermark is written, but the uploads already done stay reset.
        val downloadData=apiService.downloadModified(account,transferCredentials)
        if(!downloadData.success) {
            syncLog.append("error ${downloadData.error}")
            repository.logger.log("sync download no-success: ${downloadData.error}" )
            return false
        }

        // Each entity type keeps its own error counter. The counters decide which watermarks
        // advance and whether a "more" flag from the server may ask for another round.
        var accountError=0
        repository.logger.log("sync download " +
                " account: ${if(downloadData.account==null) 0 else 1}" +
                " users: ${downloadData.users?.size?:0}" +
                " invoices: ${downloadData.invoices?.size?:0}" +
                " templates: ${downloadData.templates?.size?:0}" +
                " persons: ${downloadData.persons?.size?:0}" +
                " diagnostics: ${downloadData.diagnostics?.size?:0}")

        downloadData.account?.let {
            syncLog.append("accounts: 1 ")
            try {
                // The downloaded account replaces the local one with needSync cleared so it is not
                // uploaded again. The local variable is replaced only if the save succeeds.
                val downloadedAccount=it.copy(needSync = false)
                accountDao.update(downloadedAccount)
                account=downloadedAccount
            } catch (e: Exception) {
                accountError++
                syncLog.append("(1 error) ")
                repository.logger.logException("save downloaded account ${account.id}", e)
            }
        }

        var userError=0
        downloadData.users?.let {
            syncLog.append("users: ${it.size} ")
            var countError=0
            for(user in it) {
                try {
                    // accountid is forced to the credentials' account, so every saved record
                    // belongs to the local account whatever the server sent.
                    val downloadedUser = user.copy(accountid = transferCredentials.accountid)
                    accountDao.saveUser(downloadedUser)
                } catch (e: Exception) {
                    ++userError
                    ++countError
                    repository.logger.logException("save downloaded user ${user.id}", e)
                }
            }
            // The summary text gets an error count only when something failed, e.g. "users: 5 (2
            // errors) ".
            if(countError>0) syncLog.append("(${countError} errors) ")
        }

        var invoiceError=0
        downloadData.invoices?.let {
            val invoiceDao=repository.database.invoiceDao
            syncLog.append("invoices: ${it.size} ")
            var countError=0
            for(invoice in it) {
                try {
                    val downloadedInvoice = invoice.copy(accountid = transferCredentials.accountid)
                    invoiceDao.saveInvoice(downloadedInvoice)
                } catch (e: Exception) {
                    invoiceError++
                    ++countError
                    repository.logger.logException("save downloaded invoice ${invoice.id}", e)
                }
            }
            if(countError>0) syncLog.append("(${countError} errors) ")
        }

        var personError=0
        downloadData.persons?.let {
            syncLog.append("persons: ${it.size} ")
            var countError=0
            for(person in it) {
                try {
                    val downloadedPerson = person.copy(accountid = transferCredentials.accountid)
                    personDao.savePerson(downloadedPerson)
                } catch (e: Exception) {
                    ++personError
                    ++countError
                    repository.logger.logException("save downloaded person ${person.id}", e)
                }
            }

            if(countError>0) syncLog.append("(${countError} errors) ")
        }
        var templateError=0
        downloadData.templates?.let {
            syncLog.append("templates: ${it.size} ")
            var countError=0
            for(transferTemplate in it) {
                try {
                    // Template content arrives Base64-encoded. A decode error is caught like a
                    // save error and counts against templates.
                    val data= Base64.decode(transferTemplate.data)
                    val template=TemplateEntity(
                        id = transferTemplate.id, accountid = transferCredentials.accountid,
                        deleted=transferTemplate.deleted, modified=transferTemplate.modified, type = transferTemplate.type,
                        name=transferTemplate.name, content=data, needSync = false)
                    // Built with needSync = false, so a downloaded template is not queued for
                    // upload.
                    templateDao.insert(template)
                } catch (e: Exception) {
                    ++templateError
                    ++countError
                    repository.logger.logException("save downloaded template ${transferTemplate.id}", e)
                }
            }
            if(countError>0) syncLog.append("(${countError} errors) ")
        }

        var diagnosticsError=0
        downloadData.diagnostics?.let {
            syncLog.append("diagnostics: ${it.size} ")
            var countError=0
            for(entry in it) {
                try {
                    val chart=apiService.convertToChart(entry)
                    // Cleared so the downloaded diagnostic is not uploaded back. cleanup
                    // replaces the local chart data.
                    val downloadedChart=chart.copy(diagnostic = chart.diagnostic.copy(needSync = false))
                    diagnosticDao.save(downloadedChart, cleanup = true)
                } catch( e: Exception) {
                    ++diagnosticsError
                    ++countError
                    repository.logger.logException("save downloaded diagnostic ${entry.diagnostic.id}", e)
                }
            }
            if(countError>0) syncLog.append("(${countError} errors) ")
        }

        // Taken after all saves, so lastSynchronize marks the end of this run.
        val ts=repository.currentTimeSec
        // Applied to the current account value, which is the downloaded one if that save
        // succeeded, so the server fields are kept and only the sync fields change.
        account=account.copy(lastSynchronize = ts, lastSyncResult = syncLog.toString())
        // A watermark advances only when every record of its type saved; otherwise the old value
        // stays and the next download fetches the same range again. Example: 3 persons downloaded,
        // 1 fails, so personError is 1 and serverPersonModified stays unchanged.
        downloadData.accountModified?.let {
            if(accountError==0)
                account=account.copy(serverAccountModified = it)
        }
        downloadData.usersModified?.let {
            if(userError==0)
                account=account.copy(serverUserModified = it)
        }
        downloadData.invoicesModified?.let {
            if(invoiceError==0)
                account=account.copy(serverInvoiceModified = it)
        }
        downloadData.personsModified?.let {
            if(personError==0)
                account=account.copy(serverPersonModified = it)
        }
        downloadData.templatesModified?.let {
            if(templateError==0)
                account=account.copy(serverTemplateModified = it)
        }
        downloadData.diagnosticsModified?.let {
            if(diagnosticsError==0)
                account=account.copy(serverDiagnosticModified = it)
        }
        // A single write stores lastSynchronize, syncLog and the advanced watermarks together.
        accountDao.update(account)
        // A type with save errors cannot trigger another round. Example: personError 1 with
        // morePersons true, templates and diagnostics without more data, gives false, because the
        // person watermark did not advance and another call would fetch the same range again.
        return   (personError==0 && downloadData.morePersons)
                || (templateError==0 && downloadData.moreTemplates)
                || (diagnosticsError==0 && downloadData.moreDiagnostics)

    }
}
