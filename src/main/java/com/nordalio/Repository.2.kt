package com.nordalio

import com.nordalio.data.ContractPriceData
import com.nordalio.data.TransferCredentials
import com.nordalio.database.AccountEntity
import com.nordalio.database.ClientEntity
import com.nordalio.database.InvoiceEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import de.lorrevik.cashdesk.ApiService
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository {

    // ========== Account Management ==========

    suspend fun saveAccount(account: AccountEntity, upload:Boolean, credentials: TransferCredentials): AccountEntity = withContext(Dispatchers.IO) {
        val accountDao = database.accountDao
        val savedAccount:AccountEntity

        // An empty id marks a new account, which gets a fresh random id before insert; any other
        // id is treated as an existing row.
        if (account.id.isEmpty()){
            savedAccount =account.copy(
                id= nextUUID(),
                modificationDate=currentTimeSec,
                isSynced = true)
            accountDao.insert(savedAccount)
            logger.log("new account inserted ${savedAccount.id}")
        }else {
            savedAccount =account.copy(
                modificationDate=currentTimeSec,
                isSynced = true)
            accountDao.update(savedAccount)
            logger.log("account updated ${savedAccount.id}")
        }
        // Returns before upload, so the local save stands without any network call.
        if(upload.not() or (savedAccount.id==TEST_ACCOUNT_ID)) { //also for the test account don't sync
            return@withContext savedAccount
        }
        try{
            //upload the account
            val apiService = ApiService.getInstance()
            val uploadResult = apiService.uploadAccount(savedAccount, credentials)
            if(uploadResult.success) {
                //update locally
                accountDao.resetForSync(savedAccount.id)
                // The returned copy carries the same flag value that resetForSync just wrote to
                // the database.
                return@withContext savedAccount.copy(isSynced = false)
            }else {
                return@withContext savedAccount
            }
        }catch (e:Exception){
            // The local insert or update is kept even when the upload throws.
            logger.logException("unable to upload account ${account.id}", e)
            return@withContext savedAccount
        }
    }

    suspend fun registerAccount(
        account:AccountEntity,
        password:String,
        contract: ContractPriceData,
        credentials: TransferCredentials):LoginEntity = withContext(Dispatchers.IO){
        return@withContext registerAccountInternal(account, password, contract, credentials)
    }

    suspend fun extendContract(
        contract: ContractPriceData,
        credentials: TransferCredentials):InvoiceEntity = withContext(Dispatchers.IO){
        return@withContext extendContractInternal(contract, credentials)
    }

    // ========== Person Management ==========

    suspend fun getPersons(accountId:String, text:String, includeDeleted: Boolean) : List<PersonEntity> = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        if (includeDeleted){
            // The trailing % makes this a prefix pattern, so an empty text matches every person of
            // the account.
            return@withContext personDao.findIncludeDeleted(accountId, "$text%")
        }
        return@withContext personDao.find(accountId, "$text%")
    }

    suspend fun getPerson(accountId:String, personId:String): PersonEntity? = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        return@withContext personDao.getById(accountId, personId)
    }

    suspend fun getLastUsedPersons(accountId:String) : List<PersonEntity> = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        // persons used within the last 2 days, at most 10
        val secondsInOneDay = 60*60*24 // 86400
        val secondsFromLast = secondsInOneDay*2
        // Example: the cutoff is now minus 2 × 86400 = 172800 seconds.
        val lastDays = currentTimeSec - secondsFromLast
        return@withContext personDao.findLast(accountId, lastDays, 10)
    }

    @OptIn(ExperimentalUuidApi::class)
    fun nextUUID():String{

        return Uuid.random().toString()
    }

    /**
     * Returns the single stored client, or creates and stores one with a new id on first use.
     */
    suspend fun getClient() : ClientEntity = withContext(Dispatchers.IO){
        val clientDao = database.clientDao
        var client =clientDao.get()
        if(client == null){
            client = ClientEntity(nextUUID())
            clientDao.insert(client) // create the client locally if none exists
        }
        return@withContext client
    }
}
