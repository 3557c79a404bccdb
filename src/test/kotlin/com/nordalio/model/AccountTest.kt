package com.nordalio.model

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.room.Room
import com.nordalio.ble.getBleContext
import com.nordalio.data.ContractDuration
import com.nordalio.data.ContractPriceData
import com.nordalio.database.AppDatabase
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.database.getAppDatabase
import com.nordalio.internet.getInternetContext
import com.nordalio.ui.Screen
import de.lorrevik.cashdesk.ApiService
import java.util.Locale
import javax.swing.SwingUtilities
import kotlinx.coroutines.job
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
    private val backend = BackendStub(0).apply { start(); ApiService.baseUrl = url }

    // Registration sends the country of this device.
    private val locale = Locale.getDefault().also { Locale.setDefault(Locale.GERMANY) }

    @AfterTest
    fun stop() {
        backend.stop()
        Locale.setDefault(locale)
    }

    /**
     * A fresh install (test account), with a navigation graph of all screens as DiagnosticApp has.
     */
    private fun createModel(): DiagnosticModel {
        lateinit var navController: NavHostController
        SwingUtilities.invokeAndWait {
            navController = NavHostController().apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                graph = createGraph(Screen.Settings.name) { Screen.entries.forEach { composable(it.name) {} } }
            }
        }
        val model = DiagnosticModel(
            getAppDatabase(Room.inMemoryDatabaseBuilder<AppDatabase>()),
            getBleContext().buildBleHandler(),
            getInternetContext().buildInternetHandler(),
            navController
        )
        waitFor { model.state.value.login.id.isNotEmpty() && model.state.value.loading == null }
        return model
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    /** Runs the action on the UI thread, as the screens do, and waits for the work it started. */
    private fun DiagnosticModel.onUi(action: DiagnosticModel.() -> Unit) {
        SwingUtilities.invokeAndWait { action() }
        waitFor { viewModelScope.coroutineContext.job.children.none() && state.value.loading == null }
    }

    @Test
    fun registerLogInChangePasswordAndExtendContract() {
        val first = createModel()
        first.onUi { setAccountName("Lab"); setAccountEmail(EMAIL); setNewPassword(PASSWORD); registerAccount() }
        val accountId = first.state.value.login.accountid
        assertNotEquals(TEST_ACCOUNT_ID, accountId)
        // The contract is only invoiced, not paid: no validity.
        assertTrue(first.isExpiredAccount())

        val second = createModel()
        second.onUi { setLoginEmail(EMAIL); setLoginPassword(PASSWORD); doLogin() }
        assertEquals(accountId, second.state.value.login.accountid)
        second.onUi { setNewPassword(NEW_PASSWORD); doChangePassword() }
        second.onUi { setLoginEmail(EMAIL); setLoginPassword(NEW_PASSWORD); doLogin() }
        assertEquals(accountId, second.state.value.login.accountid)

        second.onUi { setContractPriceData(ContractPriceData(ContractDuration.YEAR.duration, 0)); extendContract() }
        val open = second.state.value.invoices.invoices.filter { it.paid < it.grossamount }
        assertEquals(listOf(ContractDuration.YEAR.duration), open.map { it.duration })
    }

    @Test
    fun emptyEmailShowsMissingParameter() {
        val model = createModel()
        model.onUi { setLoginPassword(PASSWORD); doLogin() }
        assertEquals(Res.string.error_missing_parameter, model.state.value.message?.textKey)
        assertEquals(TEST_ACCOUNT_ID, model.state.value.login.accountid)
    }

    companion object {
        const val EMAIL = "lab@example.org"
        const val PASSWORD = "secret-123"
        const val NEW_PASSWORD = "secret-456"
    }
}
