package com.nordalio

import com.nordalio.data.TransferCredentials
import com.nordalio.database.AppDatabase
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.UserEntity
import com.nordalio.database.TEST_ACCOUNT_ID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads and writes go through the DAOs on Dispatchers.IO, so callers may invoke these suspend
 * functions from the main thread.
 */
class Repository(val database: AppDatabase) {

    // ── Login / Account ────────────────────────────────────────────────────

    suspend fun getLogin(): LoginEntity? = withContext(Dispatchers.IO) {
        val db = database.accountDao
        // An existing login row is returned as is. Only the first launch creates the test account
        // and user.
        val existing = db.getLogin()
        if (existing != null) return@withContext existing

        // First launch: create local login row and test account automatically
        logger.log("no login found, init test account")
        var login = LoginEntity(uuid = nextUUID(), createdAt = getCurrentTimeSec())
        // The login is inserted only after it has been linked to the test account and user, so the
        // stored row already carries personId and accountId.
        login = initTestAccount(login)
        db.insertLogin(login)
        return@withContext login
    }

    /**
     * Ensures the test account and its first user exist in the local DB and
     * returns the login pointing to them.
     */
    private suspend fun initTestAccount(login: LoginEntity): LoginEntity {
        val db = database.accountDao

        // ── Account ──
        val existingAccount = db.getById(TEST_ACCOUNT_ID)
        // If the account exists but has no user, getFirstUser yields null and a new demo user is
        // inserted below.
        val user: UserEntity? = if (existingAccount != null) {
            // Account exists — check the user (demo person)
            db.getFirstUser(TEST_ACCOUNT_ID)
        } else {
            // First time on this device: create account with static ID
            db.insert(AccountEntity(
                id = TEST_ACCOUNT_ID,
                createdAt = getCurrentTimeSec(),
                tstamp = getCurrentTimeSec(),
                companyName = "Example Lab Test",
                companyEMail = "support@example-lab.example",
                companyLanguage = com.nordalio.model.LocaleHelper.getCountryCode(),
                credential2 = "https://example-lab.example",
            ))
            null
        }

        // ── Demo user ── (insert only if it doesn't exist yet)
        val person = user ?: UserEntity(
            id = nextUUID(),
            accountid = TEST_ACCOUNT_ID,
            createdAt = getCurrentTimeSec(),
        ).also { db.insertUser(it) }

        // ── Login (points to the test account and its user) ──
        return login.copy(
            personId = person.id,
            accountId = TEST_ACCOUNT_ID,
        )
    }

    // ── Person Save ────────────────────────────────────────────────────────

    suspend fun savePerson(person: PersonEntity, upload: Boolean, credentials: TransferCredentials): PersonEntity? = withContext(Dispatchers.IO) {
        val personDao = database.personDao
        val usedPerson: PersonEntity

        // An empty id marks a person that was never stored. It gets a new UUID and is inserted
        // rather than updated.
        if (person.id.isEmpty()) {
            usedPerson = person.copy(
                id = nextUUID(),
                createdAt = getCurrentTimeSec(),
                changed = true,
            )
            personDao.savePerson(usedPerson)
            logger.log("new person inserted ${usedPerson.id}")
        } else {
            usedPerson = person.copy(
                createdAt = getCurrentTimeSec(),
                changed = true,
            )
            personDao.update(usedPerson)
            logger.log("person updated ${usedPerson.id}")
        }

        // The person is now saved locally with changed = true, which holds whether or not an
        // upload follows.
        if (!upload) return@withContext usedPerson

        // Test account is local-only — never upload.
        if (usedPerson.accountid == TEST_ACCOUNT_ID) return@withContext usedPerson

        // Upload failures are only logged; the person stays saved locally.
        try {
            val apiService = de.lorrevik.cashdesk.ApiService.getInstance()
            val result = apiService.uploadPerson(usedPerson, credentials)
            // On a failed upload, changed stays true in the DB and in the returned copy.
            if (!result.success) return@withContext usedPerson
            // Success: reset local change flag
            personDao.resetForSync(usedPerson.id)
            // The returned copy clears changed to match the row that resetForSync just updated.
            return@withContext usedPerson.copy(changed = false)
        } catch (e: Exception) {
            logger.logException("unable to upload person ${person.id}", e)
            return@withContext usedPerson
        }
    }

}
