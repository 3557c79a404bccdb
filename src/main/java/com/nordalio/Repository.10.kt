package com.nordalio

import com.nordalio.data.LoginData
import com.nordalio.data.LoginStatus
import com.nordalio.data.Message
import com.nordalio.data.MfdException
import com.nordalio.data.TransferCredentials
import com.nordalio.database.LoginEntity
import com.nordalio.database.InvoiceEntity
import com.nordalio.database.LoadLevelEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.model.MeasureModel

import de.lorrevik.cashdesk.ApiService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.compose.resources.StringResource

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.err_invalid_account_in_password_check
import nordalio.composeapp.generated.resources.err_invalid_account_or_password
import nordalio.composeapp.generated.resources.err_invalid_code
import nordalio.composeapp.generated.resources.err_user_code_locked
import nordalio.composeapp.generated.resources.err_user_locked_until
import nordalio.composeapp.generated.resources.error_invalid_file_format
import nordalio.composeapp.generated.resources.error_missing_parameter
import nordalio.composeapp.generated.resources.error_outdated_client
import nordalio.composeapp.generated.resources.not_successfully
import nordalio.composeapp.generated.resources.password_min_length
import nordalio.composeapp.generated.resources.password_numbers_specials_case
import nordalio.composeapp.generated.resources.rest_error

class Repository {

    /**
     * check the given login.
     * @param loginToCheck the entity to check
     */
    suspend fun checkLogin(loginToCheck: LoginEntity, clientID: String): LoginEntity {
        // The login check runs on the IO dispatcher so that its blocking work stays off the
        // caller's thread.
        return withContext(Dispatchers.IO) { checkLoginIo(loginToCheck, this@Repository, clientID) }
    }

    suspend fun changePassword(
        newPw: String,
        login: LoginEntity,
        credentials: TransferCredentials
    ): LoginEntity {
        return withContext(Dispatchers.IO) { changePasswordIo(credentials, this@Repository, newPw, login) }
    }

    /**
     * Request a password for the given email address.
     * If the server reports an error, an exception is thrown!
     * @param email the email address
     */
    suspend fun requestPassword(email: String, credentials: TransferCredentials) {
        withContext(Dispatchers.IO) {
            val apiService = ApiService.getInstance()
            logger.log("request password")
            val result = apiService.requestPassword(email, credentials)
            // A failed result with no error text falls through to the generic rest_error message.
            if (!result.success) throwRestError(result.error ?: "")
        }
    }

    /**
     * Request a password reset. If the server reports an error, an exception is thrown.
     */
    suspend fun resetPassword(loginData: LoginData, credentials: TransferCredentials) {
        withContext(Dispatchers.IO) {
            val apiService = ApiService.getInstance()
            logger.log("reset password")
            val result = apiService.resetPassword(loginData, credentials)
            if (!result.success) throwRestError(result.error ?: "")
        }
    }

    /**
     * is the login expired?
     * Return true if the last successful login check is more than 30 days old.
     * the test account never expires.
     */
    fun isExpiredLogin(login: LoginEntity): Boolean {
        if (login.accountid == TEST_ACCOUNT_ID) return false
        val currentTime = currentTimeSec
        // Integer division keeps only whole days. The subtraction and the 24 * 60 * 60 divisor
        // treat both times as seconds. An age of 30 days and 23 hours counts as 30 days and is not
        // expired. Expiry starts at 31 whole days.
        val days = (currentTime - login.lastCheckSuccess) / (24 * 60 * 60)
        return days > 30
    }

    suspend fun checkLoginOffline(loginToCheck: LoginEntity): LoginEntity {
        return withContext(Dispatchers.IO) { checkLoginOfflineIo(loginToCheck, this@Repository) }
    }

    /**
     * A null error maps to the generic Error status. Errors about the token, the account or the
     * user ask for a fresh password login instead.
     */
    internal fun getLoginErrorStatus(error: String?): LoginStatus {
        if (error == null) return LoginStatus.Error
        if (error.startsWith("Invalid token")) return LoginStatus.NeedPwLogin
        if (error.startsWith("Invalid account")) return LoginStatus.NeedPwLogin
        if (error.startsWith("Unknown user")) return LoginStatus.NeedPwLogin
        if (error.startsWith("Outdated version")) return LoginStatus.NeedUpdate
        return LoginStatus.Error
    }

    /**
     * convert errors coming from ApiService
     */
    internal fun throwRestError(error: String) {
        val message: Message
        val msgKey: StringResource
        var detail = error
        // The first matching prefix wins. Any error that matches no prefix keeps the whole text as
        // its detail and maps to rest_error.
        when {
            error.startsWith("Missing parameters") -> {
                // "Missing parameters" is 18 characters, so the detail is whatever follows the
                // prefix, trimmed. For example, "Missing parameters email" gives "email".
                detail = error.substring(18).trim()
                msgKey = Res.string.error_missing_parameter
            }

            error.startsWith("Password invalid") -> {
                msgKey = Res.string.err_invalid_account_or_password
            }

            error.startsWith("Invalid code") -> {
                msgKey = Res.string.err_invalid_code
            }

            error.startsWith("Email not found") -> {
                msgKey = Res.string.err_invalid_account_in_password_check
            }

            error.startsWith("Outdated version") -> {
                msgKey = Res.string.error_outdated_client
            }

            error.startsWith("invalid file") -> {
                msgKey = Res.string.error_invalid_file_format
            }

            error.startsWith("New password too short") -> {
                msgKey = Res.string.password_min_length
            }

            error.startsWith("New password is too low quality") -> {
                msgKey = Res.string.password_numbers_specials_case
            }

            error.startsWith("User locked until") -> {
                msgKey = Res.string.err_user_locked_until
                // "User locked until" is 17 characters, so the detail is the text after the
                // prefix, trimmed. For example, "User locked until X" gives "X".
                detail = error.substring(17).trim()
            }

            error.startsWith("Too much code fails") -> {
                msgKey = Res.string.err_user_code_locked
            }

            error.startsWith("no success") -> {
                msgKey = Res.string.not_successfully
            }

            else -> msgKey = Res.string.rest_error
        }
        message = Message(msgKey, detail, true)
        // This function always throws and never returns normally.
        throw MfdException(error, message)
    }

    suspend fun synchronize(credentials: TransferCredentials): Boolean {
        return withContext(Dispatchers.IO) { synchronizeIo(credentials, this@Repository) }
    }

    suspend fun getInvoices(accountId: String): List<InvoiceEntity> {
        return withContext(Dispatchers.IO) {
            database.invoiceDao.findForAccount(accountId)
        }
    }

    suspend fun getLoadLevels(isImperial: Boolean): List<LoadLevelEntity> {
        return withContext(Dispatchers.IO) {
            val dao = database.loadLevelDao
            val levels = dao.getAll()
            // Stored levels are returned as they are. The suggested levels are used only when none
            // are stored yet.
            if (levels.isNotEmpty()) return@withContext levels
            // no load levels stored yet: store the suggested ones with new ids
            val newLevels = ArrayList<LoadLevelEntity>()
            val model = MeasureModel()
            for (ll in model.suggestLoadLevels(isImperial)) {
                // Each suggested level gets a new id from nextUUID() before it is stored.
                val nl = ll.copy(id = nextUUID())
                dao.insert(nl)
                newLevels.add(nl)
            }
            return@withContext newLevels
        }
    }

}
