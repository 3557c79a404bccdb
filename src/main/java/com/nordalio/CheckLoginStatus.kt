/*
 * Checks a cached login against the server and records the outcome. Success stamps both check
 * times, while failure stamps only lastCheck and maps the error to a status. A need-password
 * failure switches the login to the test account, and every result is written back with
 * insertLogin and returned.
 */
package com.nordalio

import com.nordalio.data.LoginStatus
import com.nordalio.data.TransferCredentials
import com.nordalio.database.LoginEntity
import com.nordalio.database.TEST_ACCOUNT_ID

import de.lorrevik.cashdesk.ApiService

internal suspend fun Repository.checkLoginStatus(loginToCheck: LoginEntity, clientID: String): LoginEntity {
    var login = loginToCheck
    if(login.accountid == TEST_ACCOUNT_ID) return login
    val apiService = ApiService.getInstance()
    // One timestamp is taken, so lastCheck and lastCheckSuccess match exactly on success.
    val now = currentTimeSec

    val checkCredentials = TransferCredentials(0, clientid = clientID,
        accountid = login.accountid, userid = login.userid , token =  login.token)
    val resp = apiService.checkLogin(checkCredentials)
    if (resp.success) {
        login = login.copy(
            lastCheck = now, checkStatus = LoginStatus.Success.value,
            checkError = null, lastCheckSuccess = now
        )
    } else {
        // lastCheckSuccess is kept here, so the age of the last good check keeps growing across
        // failures.
        login = login.copy(
            lastCheck = now, checkStatus = getLoginErrorStatus(resp.error).value,
            checkError = resp.error
        )
        if(login.checkStatus == LoginStatus.NeedPwLogin.value)
        {
            logger.log("login status is need-pw-login, fallback to test account ${resp.error}")
            // This runs after the status fields are set, so initTestAccount receives a login
            // already marked as failed.
            login = initTestAccount(login)
        }
    }
    // The login is saved on both success and failure, including after the test-account fallback.
    database.accountDao.insertLogin(login)
    return login
}
