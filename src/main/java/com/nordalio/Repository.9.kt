package com.nordalio

import com.nordalio.data.LoginStatus
import com.nordalio.data.TransferCredentials
import com.nordalio.data.TransferLoginData
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.UserEntity
import com.nordalio.model.LocaleHelper

import de.lorrevik.cashdesk.ApiService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Repository {

    // Logs in with the remote service (or sets up the local test account for "test"/"test"),
    // fetches account and user data when they are not stored yet, and saves the login.
    suspend fun runLogin(email: String, password: String, clientID: String): LoginEntity? = withContext(Dispatchers.IO) {
        val accountDao = database.accountDao
        var login = accountDao.getLogin()
        if (email == "test" && password == "test") {
            login = initTestAccount(login ?: LoginEntity(nextUUID(), created = getCurrentTimeSec()))
            accountDao.saveLogin(login)
            return@withContext login
        }

        val apiService = ApiService.getInstance()
        val now = getCurrentTimeSec()
        val ld = TransferLoginData(0, clientID, email, password)
        val res = apiService.runLogin(ld)
        if (!res.success) {
            throwRestError(res.error ?: "No success")
            return@withContext login
        }
        val entity = login ?: LoginEntity(nextUUID())
        login = entity.copy(
            userid = res.userid ?: "",
            accountid = res.accountid ?: "",
            token = res.token ?: "",
            lastLogin = now,
            status = LoginStatus.Success.value,
            error = null,
            modified = now
        )
        val credentials = TransferCredentials(0, clientID, login.accountid, login.userid, login.token)

        var account = accountDao.getById(login.accountid)
        if (account == null) {
            val accRes = apiService.loadAccount(credentials)
            if (!accRes.success) {
                throwRestError(accRes.error ?: "")
            }
            val country = accRes.country ?: LocaleHelper.getCountryCode()
            val valid = accRes.valid
            val created = accRes.created
            val modified = accRes.modified
            account = AccountEntity(login.accountid, created, modified, valid, country = country, deleted = false)
            if (accRes.name != null)
                account = account.copy(name = accRes.name)
            if (accRes.email != null)
                account = account.copy(email = accRes.email)
            if (accRes.country != null)
                account = account.copy(country = accRes.country)
            if (accRes.vatid != null)
                account = account.copy(vatid = accRes.vatid)
            if (accRes.taxnumber != null)
                account = account.copy(taxnumber = accRes.taxnumber)
            if (accRes.phone != null)
                account = account.copy(phone = accRes.phone)
            if (accRes.address != null)
                account = account.copy(address = accRes.address)
            if (accRes.homepage != null)
                account = account.copy(homepage = accRes.homepage)
            accountDao.insert(account)
        }

        var user = accountDao.getUserById(login.userid)
        if (user == null) {
            val userRes = apiService.loadUser(credentials)
            if (!userRes.success) {
                throwRestError(userRes.error ?: "")
            }
            user = UserEntity(login.userid, login.accountid, userRes.modified, userRes.deleted, selected = false)
            if (userRes.name != null)
                user = user.copy(name = userRes.name)
            if (userRes.email != null)
                user = user.copy(email = userRes.email)
            accountDao.insertUser(user)
        }

        accountDao.saveLogin(login)
        logger.log("saved login ${login.accountid}/${login.userid}")
        login
    }
}
