/*
 * Each test drives DiagnosticModel instances made with createModel on the settings screen.
 * onUiAndWait runs a block of setters and actions, and state.value is read afterwards. A second
 * model acts as another device logging into the account the first one registered.
 */
package com.nordalio.model

import com.nordalio.data.ContractDuration
import com.nordalio.data.ContractPriceData
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.ui.Screen
import de.lorrevik.cashdesk.ApiService
import java.util.Locale
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.error_missing_parameter
import stubs.backend.BackendStub
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/**
 * The account screens' jobs through the model against the backend stand-in on a free loopback port.
 */
class AccountTest {
    /**
     * ApiService.baseUrl is global, so both models in a test talk to this stub.
     */
    private val backend = BackendStub(0).apply { start(); ApiService.baseUrl = url }

    @AfterTest
    fun stop() = backend.stop()

    @Test
    fun registerLogInChangePasswordAndExtendContract() {
        val first = createModel(Screen.Settings)
        // Registration sends the country of this device.
        withLocale(Locale.GERMANY) { first.onUiAndWait { setAccountName("Lab"); setAccountEmail(EMAIL); setNewPassword(PASSWORD); registerAccount() } }
        val accountId = first.state.value.login.accountid
        assertNotEquals(TEST_ACCOUNT_ID, accountId)
        // Germany is in the EU: the account screens ask for a VAT ID.
        assertTrue(first.isEUCountry)
        // The contract is only invoiced, not paid: no validity.
        assertTrue(first.isExpiredAccount())

        // The second model starts from the test account, so its matching account id can only come
        // from the login.
        val second = createModel(Screen.Settings)
        second.onUiAndWait { setLoginEmail(EMAIL); setLoginPassword(PASSWORD); doLogin() }
        assertEquals(accountId, second.state.value.login.accountid)
        // The password change is followed by a login with the new password, which must reach the
        // same account.
        second.onUiAndWait { setNewPassword(NEW_PASSWORD); doChangePassword() }
        second.onUiAndWait { setLoginEmail(EMAIL); setLoginPassword(NEW_PASSWORD); doLogin() }
        assertEquals(accountId, second.state.value.login.accountid)

        second.onUiAndWait { setContractPriceData(ContractPriceData(ContractDuration.YEAR.duration, 0)); extendContract() }
        // An invoice counts as open when paid is below grossamount. Exactly one open invoice, for
        // a year, must remain after the extension.
        val open = second.state.value.invoices.invoices.filter { it.paid < it.grossamount }
        assertEquals(listOf(ContractDuration.YEAR.duration), open.map { it.duration })
    }

    @Test
    fun emptyEmailShowsMissingParameter() {
        val model = createModel(Screen.Settings)
        // Only the password is set, so doLogin reports error_missing_parameter and the model stays
        // on the test account.
        model.onUiAndWait { setLoginPassword(PASSWORD); doLogin() }
        assertEquals(Res.string.error_missing_parameter, model.state.value.message?.textKey)
        assertEquals(TEST_ACCOUNT_ID, model.state.value.login.accountid)
    }

    companion object {
        const val EMAIL = "lab@example.org"
        const val PASSWORD = "secret-123"
        const val NEW_PASSWORD = "secret-456"
    }
}
