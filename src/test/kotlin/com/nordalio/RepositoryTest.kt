/*
 * Exercises Repository against testDatabase without any backend: creation of the test account on
 * first start, a person's way through the waste basket and purge, storing and loading a diagnostic
 * chart, settings, the offline expiry of a login, and the height formatters. Each test gets a
 * fresh database, closed afterwards, and shared credentials that name the test account with an
 * empty token.
 */
package com.nordalio

import com.nordalio.data.ChartData
import com.nordalio.data.LineData
import com.nordalio.data.LoginStatus
import com.nordalio.data.SettingsData
import com.nordalio.data.TransferCredentials
import com.nordalio.database.AccountEntity
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.database.UserEntity
import com.nordalio.model.FormatterImperial
import com.nordalio.model.FormatterIso
import com.nordalio.model.testDatabase
import com.nordalio.model.testLogger
import com.nordalio.model.withLocale
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

class RepositoryTest {
    private val db = testDatabase()
    private val repository = Repository(db, testLogger)
    private val credentials = TransferCredentials(1, "client", TEST_ACCOUNT_ID, "user", "")

    @AfterTest
    fun close() = db.close()

    @Test
    fun firstStartCreatesTheTestAccount() = runBlocking {
        // getLogin creates the test account on first use, and a second call returns an equal
        // login.
        val login = repository.getLogin()!!
        assertEquals(TEST_ACCOUNT_ID, login.accountid)
        assertEquals(login, repository.getLogin())
        assertEquals("Example Lab Test", repository.getAccount(login).name)
    }

    @Test
    fun personIsSavedFoundRemovedRestoredAndPurged() = runBlocking {
        repository.getLogin()
        val saved = repository.savePerson(PersonEntity(accountid = TEST_ACCOUNT_ID, firstname = "Anna", surname = "Berg"), false, credentials)!!
        assertEquals(saved, repository.findPerson(PersonEntity(firstname = "Anna", surname = "Berg"), credentials))
        // With true the person leaves the normal list; the later call with false brings it back.
        // The search text "Ber" then finds Berg.
        repository.removePerson(saved, true, false, credentials)
        assertEquals(emptyList(), repository.getPersons(TEST_ACCOUNT_ID, "", false))
        repository.removePerson(saved, false, false, credentials)
        assertEquals(listOf(saved.id), repository.getPersons(TEST_ACCOUNT_ID, "Ber", false).map { it.id })
        // An old, synced person in the waste basket is purged; the recently changed one stays.
        db.personDao.savePerson(PersonEntity("old", TEST_ACCOUNT_ID, deleted = true, modified = 1, surname = "Old"))
        // The list read with true afterwards holds only saved, which shows that "old", with
        // modified = 1, is gone.
        repository.cleanUpDeleted()
        assertEquals(listOf(saved.id), repository.getPersons(TEST_ACCOUNT_ID, "", true).map { it.id })
    }

    @Test
    fun diagnosticChartIsSavedAndLoaded() = runBlocking {
        repository.getLogin()
        val person = repository.savePerson(PersonEntity(accountid = TEST_ACCOUNT_ID, surname = "Berg"), false, credentials)!!
        val curve = CurveEntity(kind = 1, type = 1, isload = false, color = 0, title = "SmO2", sensor = "s")
        val chart = ChartData(DiagnosticEntity(personid = person.id, type = 1, creation = 100),
            lines = listOf(LineData(curve, values = listOf(PointEntity(time = 0, value = 50), PointEntity(time = 10, value = 60)))))
        // The two points, at times 0 and 10 with values 50 and 60, must come back unchanged inside
        // the lines.
        val saved = repository.saveDiagnostic(chart, false, credentials)
        // The chart is looked up by person id, type 1 and creation 100, the same values it was
        // saved with.
        val loaded = assertNotNull(repository.findChart(person.id, 1, 100))
        assertEquals(saved.diagnostic, loaded.diagnostic)
        assertEquals(saved.lines, loaded.lines)
    }

    @Test
    fun settingsAreSavedAndReadBack() = runBlocking {
        // useImperial is negated, so the saved value differs from whatever was stored before, and
        // the round trip is really checked.
        val settings = repository.getSettings().let { it.copy(showWasteBasket = true, useImperial = !it.useImperial) }
        repository.saveSettings(settings)
        assertEquals(settings, repository.getSettings())
    }

    @Test
    fun expiredLoginFallsBackToTheTestAccountOffline() = runBlocking {
        db.accountDao.insert(AccountEntity("A1"))
        db.accountDao.insertUser(UserEntity("U1", "A1"))
        // lastCheckSuccess lies 40 days back, that is 40 × 86400 = 3,456,000 seconds before now.
        val expired = LoginEntity("L1", "U1", "A1", "token", lastCheckSuccess = repository.currentTimeSec - 40 * 86400)
        // The expired login is replaced by the test account with status NeedPwLogin, and that
        // replacement becomes the stored login.
        val login = repository.checkLoginOffline(expired)
        assertEquals(TEST_ACCOUNT_ID, login.accountid)
        assertEquals(LoginStatus.NeedPwLogin.value, login.checkStatus)
        assertEquals(login, repository.getLogin())
    }

    @Test
    fun formattersParseAndFormatHeights() = withLocale(Locale.US) {
        // Even under Locale.US, the ISO parser takes a comma as decimal separator: "180,5" gives
        // 1805, one unit being a tenth, and 1805 formats back as "180.5".
        assertEquals(1805, FormatterIso().parsePersonHeight("180,5"))
        assertEquals("180.5", FormatterIso().formatPersonHeight(1805))
        // 5 feet 10 inches are 70 inches, that is 177.8 cm, stored as 1778; formatting 1778 gives
        // the same text back.
        assertEquals(1778, FormatterImperial().parsePersonHeight("5' 10\""))
        assertEquals("5' 10\"", FormatterImperial().formatPersonHeight(1778))
    }
}
