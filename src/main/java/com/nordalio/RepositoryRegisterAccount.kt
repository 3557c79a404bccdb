/*
 * Registers a new account on the server, then persists the result locally in order: account, user,
 * login and, if present, an invoice. The login is built first from the returned ids and token, and
 * its ids key every entity saved after it. Null ids or a null token in the result become empty
 * strings.
 */
package com.nordalio

import com.nordalio.data.ContractPriceData
import com.nordalio.data.LoginStatus
import com.nordalio.data.TransferCredentials
import com.nordalio.data.TransferRegisterResult
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.UserEntity
import com.nordalio.model.LocaleHelper

import de.lorrevik.cashdesk.ApiService

suspend fun Repository.registerAccountInternal(
    account: AccountEntity,
    password: String,
    contract: ContractPriceData,
    credentials: TransferCredentials
): LoginEntity {
    val result: TransferRegisterResult =
        ApiService.getInstance().registerAccount(account, password, contract, credentials)
    // This check runs before any database write, and the error text, or an empty string if there
    // is none, is passed to throwRestError.
    if (!result.success)
        throwRestError(result.error ?: "")
    logger.log("register account server success")
    // One timestamp fills both check fields, so the new login counts as just checked successfully.
    val now = currentTimeSec
    val login = LoginEntity(
        id = nextUUID(),
        userid = result.userid ?: "",
        accountid = result.accountid ?: "",
        token = result.token ?: "",
        checkStatus = LoginStatus.Success.value,
        lastCheckSuccess = now,
        lastCheck = now,
        checkError = null
    )
    // save account and user:
    val accountDao = database.accountDao
    // needSync is false because these values come from the server. Country falls back to the
    // device's locale code when the server sends none.
    var accountEntity = AccountEntity(
        id = login.accountid,
        created = result.created,
        modified = result.modified,
        valid = result.valid,
        country = result.country ?: LocaleHelper.countryCode,
        needSync = false,
    )
    // Each optional field is copied only when the server sent it, so absent fields keep the
    // entity's defaults.
    if (result.name != null)
        accountEntity = accountEntity.copy(name = result.name)
    if (result.email != null)
        accountEntity = accountEntity.copy(email = result.email)
    if (result.country != null)
        accountEntity = accountEntity.copy(country = result.country)
    if (result.vatid != null)
        accountEntity = accountEntity.copy(vatid = result.vatid)
    if (result.taxnumber != null)
        accountEntity = accountEntity.copy(taxnumber = result.taxnumber)
    if (result.phone != null)
        accountEntity = accountEntity.copy(phone = result.phone)
    if (result.address != null)
        accountEntity = accountEntity.copy(address = result.address)
    if (result.homepage != null)
        accountEntity = accountEntity.copy(homepage = result.homepage)
    accountDao.insert(accountEntity)
    // The user takes its ids from the login and its name and email from the same result fields as
    // the account.
    var userEntity = UserEntity(
        id = login.userid,
        accountid = login.accountid,
        modified = result.usermodified,
        needSync = false,
        deleted = false
    )
    if (result.name != null)
        userEntity = userEntity.copy(name = result.name)
    if (result.email != null)
        userEntity = userEntity.copy(email = result.email)
    accountDao.insertUser(userEntity)
    accountDao.saveLogin(login)
    // The invoice is re-stamped with the new account id before it is saved.
    result.invoice?.also {
        database.invoiceDao.saveInvoice(
            it.copy(
                accountid = login.accountid,
            )
        )
    }
    logger.log("saved login ${login.accountid}/${login.userid}")
    return login
}
