/*
 * Changes an account's password through the remote API and, when the server sends a new token,
 * saves that token on the cached login and returns the updated copy.
 */
package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.LoginEntity
import com.nordalio.database.TEST_ACCOUNT_ID

import de.lorrevik.cashdesk.ApiService

internal suspend fun Repository.changePasswordAndSave(credentials: TransferCredentials, newPw: String, login: LoginEntity): LoginEntity {
    // The test account comes back unchanged, with no server call.
    if(credentials.accountid == TEST_ACCOUNT_ID) return login

    val apiService = ApiService.getInstance()
    logger.log("change password")
    val transfer = apiService.changePassword(newPw, credentials)
    if (!transfer.success) {
        throwRestError(transfer.error ?: "")
        return login
    }
    // A successful reply without a token leaves the stored and returned login as they were.
    val token = transfer.token ?: return login
    //store the new token
    database.accountDao.saveLogin(
        login.copy(token = token))
    logger.log("new password and token are set")
    return login.copy(token = token)
}
