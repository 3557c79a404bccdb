/*
 * Each test starts BackendStub and points ApiService at it before building a Repository, then
 * registers a real account out of the test account, because login and synchronisation need one. A
 * second Repository, built on its own testDatabase, acts as another install logging in with the
 * same email and password. The tests check a refused password, a person carried over by
 * synchronisation, and the fallback to the test account on a bad token.
 */
package com.nordalio

import com.nordalio.data.ContractPriceData
import com.nordalio.data.MfdException
import com.nordalio.data.TransferCredentials
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.model.testDatabase
import com.nordalio.model.testLogger
import de.lorrevik.cashdesk.ApiService
import kotlinx.coroutines.runBlocking
import stubs.backend.BackendStub
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/**
 * The Repository's online jobs against the backend stand-in, started on a free loopback port.
 */
class BackendTest {
    /**
     * Runs for each test instance. ApiService.baseUrl is global, so every backend call in the test
     * reaches this stub.
     */
    private val backend = BackendStub(0).apply { start(); ApiService.baseUrl = url }

    /**
     * Stops the stub after each test so its port is released.
     */
    @AfterTest
    fun stop() = backend.stop()

    private fun repo() = Repository(testDatabase(), testLogger)

    /**
     * The leading 0 and the client id of the given repository are combined with the login's
     * account, user and token.
     */
    private suspend fun credentials(repo: Repository, login: LoginEntity) =
        TransferCredentials(0, repo.getClient().id, login.accountid, login.userid, login.token)

    /** Registers from the test account, as a fresh install does. */
    private suspend fun register(repo: Repository): LoginEntity = repo.registerAccount(
        AccountEntity(name = "Lab", email = EMAIL, country = "DE"), PASSWORD,
        ContractPriceData("month", 1000), credentials(repo, repo.getLogin()!!)
    )

    @Test
    fun wrongPasswordIsRefused() = runBlocking {
        val repo = repo()
        register(repo)
        // The stub refuses the password with an MfdException whose message is exactly "Password
        // invalid".
        val e = assertFailsWith<MfdException> { repo.runLogin(EMAIL, "wrong-password", repo.getClient().id) }
        assertEquals("Password invalid", e.message)
    }

    @Test
    fun synchronizeBringsPersonIntoSecondDatabase() = runBlocking {
        val first = repo()
        val login = register(first)
        val person = PersonEntity(accountid = login.accountid, firstname = "Anna", surname = "Berg")
        // The saved entity, not the input, carries the id that the second database is searched by.
        val saved = first.savePerson(person, false, credentials(first, login))!!
        first.synchronize(credentials(first, login))
        val second = repo()
        // The second repository has no account yet, so only a login with the registered email and
        // password gives it the account to synchronise.
        val secondLogin = second.runLogin(EMAIL, PASSWORD, second.getClient().id)!!
        second.synchronize(credentials(second, secondLogin))
        assertEquals("Berg", second.getPerson(login.accountid, saved.id)?.surname)
    }

    @Test
    fun invalidTokenFallsBackToTestAccount() = runBlocking {
        val repo = repo()
        val login = register(repo)
        // Only the token is changed. checkLogin then answers with a login for the test account
        // instead of the registered one.
        assertEquals(TEST_ACCOUNT_ID, repo.checkLogin(login.copy(token = "invalid"), repo.getClient().id).accountid)
    }

    companion object {
        const val EMAIL = "lab@example.org"
        const val PASSWORD = "secret-123"
    }
}
