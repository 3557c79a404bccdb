/*
 * Links the screens to storage, the BLE handler and the backend. All UI state sits in one Compose
 * state holder, which each action replaces with a copy of the current DiagnosticStatus, and
 * Compose readers observe the read-only view. Construction registers the model with the BLE
 * handler and starts loadData, which fills the state from the repository; several actions run
 * through launchCatching, so their failures end in errorHandler. Navigation goes through
 * showScreen, the app bar menu comes from getScreenActions, and the formatter is rebuilt when the
 * unit setting changes.
 */
package com.nordalio.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import com.nordalio.Repository
import com.nordalio.ble.BleHandler
import com.nordalio.data.ActionData
import com.nordalio.data.LogData
import com.nordalio.data.Message
import com.nordalio.data.MfdException
import com.nordalio.data.SensorData
import com.nordalio.data.SensorKind
import com.nordalio.data.SettingsData
import com.nordalio.data.TransferCredentials
import com.nordalio.database.AppDatabase
import com.nordalio.database.LoggingEntity
import com.nordalio.database.LoginEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.TEST_ACCOUNT_ID
import com.nordalio.getPlatform
import com.nordalio.internet.InternetHandler
import com.nordalio.ui.Screen
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.account_balance
import nordalio.composeapp.generated.resources.account_box
import nordalio.composeapp.generated.resources.account_detail
import nordalio.composeapp.generated.resources.bug_report
import nordalio.composeapp.generated.resources.contract_edit
import nordalio.composeapp.generated.resources.data_table
import nordalio.composeapp.generated.resources.csv
import nordalio.composeapp.generated.resources.edit
import nordalio.composeapp.generated.resources.exception
import nordalio.composeapp.generated.resources.extend_contract
import nordalio.composeapp.generated.resources.invoices
import nordalio.composeapp.generated.resources.file_json
import nordalio.composeapp.generated.resources.import_csv
import nordalio.composeapp.generated.resources.import_json
import nordalio.composeapp.generated.resources.key
import nordalio.composeapp.generated.resources.last_error
import nordalio.composeapp.generated.resources.loading
import nordalio.composeapp.generated.resources.logfile
import nordalio.composeapp.generated.resources.login
import nordalio.composeapp.generated.resources.menu_book
import nordalio.composeapp.generated.resources.password
import nordalio.composeapp.generated.resources.remove_person
import nordalio.composeapp.generated.resources.remove_diagnostic
import nordalio.composeapp.generated.resources.remove_sensor
import nordalio.composeapp.generated.resources.user_detail
import nordalio.composeapp.generated.resources.user_forgot_pw

/**
 * The model behind every screen. It holds the UI state, writes its log lines to the database and
 * moves between the screens. The members of the single screen areas live in the extension files
 * DiagnosticModel<Area>.kt.
 */
class DiagnosticModel(
    database: AppDatabase,
    val bleHandler: BleHandler,
    val internetHandler: InternetHandler,
    val navController: NavHostController,
) : MeasureModel(), Logger {

    /**
     * Internal, so the area extension files can write it. Each write assigns a whole new
     * DiagnosticStatus made with copy, so readers never see a half-changed state.
     */
    internal val _state = mutableStateOf(DiagnosticStatus())
    val state: State<DiagnosticStatus> = _state

    /**
     * Every load and save in this class goes through this repository, which is also handed the
     * model itself.
     */
    val repository = Repository(database, this)

    /**
     * Formats values in the units chosen in the settings (ISO or imperial).
     */
    var formatter: Formatter = FormatterIso()

    /**
     * bleHandler receives the model before loading starts. loadData runs in viewModelScope, so the
     * constructor returns at once and loading ends if the scope is cancelled.
     */
    init {
        bleHandler.setModel(this)
        viewModelScope.launch { loadData() }
    }

    /**
     * Start-up: client id, login (checked online when the internet is reachable, else offline),
     * account, user, settings, stored sensors and load levels; then old log lines and the waste
     * basket are cleaned up. The wait dialog shows while this runs.
     */
    private suspend fun loadData() {
        // Setting loading shows the wait dialog; the finally below clears it on both success and
        // failure.
        _state.value = _state.value.copy(loading = Res.string.loading)
        try {
            val client = repository.getClient()
            // With no stored login, a default LoginEntity is checked instead.
            var login = repository.getLogin() ?: LoginEntity()
            login = if (internetHandler.hasInternetAccess()) {
                try {
                    repository.checkLogin(login, client.id)
                } catch (e: Exception) {
                    // Server not reachable: the stored login is checked offline.
                    logException("login check failed", e)
                    repository.checkLoginOffline(login)
                }
            } else {
                repository.checkLoginOffline(login)
            }
            // Account and user are read for the checked login, and load levels depend on the units
            // in the settings just read, so these steps keep this order.
            val account = repository.getAccount(login)
            val user = repository.getUser(login)
            val settings = repository.getSettings()
            val loadLevels = repository.getLoadLevels(settings.useImperial)
            // Stored simulator sensors are dropped; for the test account, getSimulators runs after
            // the state is set.
            val sensors = repository.getStoredSensors().filter { it.kind != SensorKind.SIMULATOR.value }.map { SensorData(it) }
            _state.value = _state.value.copy(
                client = client, login = login, account = account, user = user,
                settings = settings, loadLevels = loadLevels, sensors = sensors,
                logs = LogData(repository.getCurrentDate())
            )
            // This must follow the state update, because createFormatter reads the settings from
            // _state; calling it earlier would use the previous units.
            formatter = createFormatter()
            // isTestAccount reads the login from the state, so it also needs the update above.
            if (isTestAccount()) getSimulators()
            // Cleanup and the first person load run only when every step before them succeeded;
            // any exception skips them.
            repository.cleanUpLogging()
            repository.cleanUpDeleted()
            loadPersons("")
        } catch (e: Exception) {
            errorHandler(e)
        } finally {
            _state.value = _state.value.copy(loading = null)
        }
    }

    // Logger: every line is stored as a LoggingEntity.
    override fun log(text: String) {
        // Returns at once. A coroutine in viewModelScope stores the line later, so callers never
        // wait on the database.
        viewModelScope.launch { repository.saveLogging(text) }
    }

    override fun logException(text: String, exc: Throwable) {
        // The stack trace follows the text on a new line within the same log entry.
        log(text + "\n" + getStackTrace(exc))
    }

    /**
     * Logs the exception, keeps it for the last-error screen and shows its message.
     */
    fun errorHandler(e: Exception) {
        logException("error", e)
        // An MfdException brings its own userMessage; any other exception shows its text through
        // exceptionMessage.
        val message = if (e is MfdException) e.userMessage else exceptionMessage(e)
        // Clearing loading here closes a wait dialog left open by the failed action.
        _state.value = _state.value.copy(loading = null, exception = e, message = message)
    }

    /**
     * Runs the block in the model's scope; an exception it throws goes to errorHandler.
     */
    internal fun launchCatching(block: suspend () -> Unit) {
        // Exceptions never leave the coroutine: each one is logged and shown through errorHandler.
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                errorHandler(e)
            }
        }
    }

    /**
     * null gives an empty string.
     */
    fun getStackTrace(e: Throwable?): String = e?.stackTraceToString() ?: ""

    fun copyToClipboard(clipboard: ClipboardManager, text: String) {
        // The package-level function is called by its full name because this member has the same
        // name and would otherwise call itself.
        viewModelScope.launch { com.nordalio.model.copyToClipboard(clipboard, text) }
    }

    fun isTestAccount(): Boolean = _state.value.login.accountid == TEST_ACCOUNT_ID

    fun isSynchronizing(): Boolean = _state.value.synchronizing

    /**
     * Deleted persons and diagnostics are listed while the waste basket is shown.
     */
    val isIncludeDeleted: Boolean
        get() = _state.value.settings.showWasteBasket

    /**
     * Credentials of the current login for the backend calls.
     */
    fun getCredentials(): TransferCredentials {
        val login = _state.value.login
        // The values come from the current state, so they are only meaningful after loadData has
        // stored the client and login.
        return TransferCredentials(0, _state.value.client.id, login.accountid, login.userid, login.token)
    }

    fun getVersionInfo(): String = getPlatform().versionInfo

    fun getCurrentDate(): LocalDate = repository.getCurrentDate()

    // Navigation
    private fun showScreen(screen: Screen) {
        // The message is cleared first, so a message from the current screen does not carry over
        // to the next; the route is the screen's enum name.
        _state.value = _state.value.copy(message = null)
        navController.navigate(screen.name)
    }

    fun startLogin() = showScreen(Screen.Login)

    fun forgotPassword() = showScreen(Screen.UserForgotPw)

    fun startRegister() = showScreen(Screen.RegisterAccount)

    fun startChangePassword() = showScreen(Screen.UserChangePw)

    fun openUserDetail() = showScreen(Screen.UserDetail)

    fun onAccountDetail() = showScreen(Screen.AccountDetail)

    fun startExtendContract() = showScreen(Screen.ExtendContract)

    /**
     * The test account has no contract to extend.
     */
    fun mayExtendContract(): Boolean = !isTestAccount()

    fun onLoadLevels() = showScreen(Screen.LoadLevels)

    fun onShowRanges() {
        // The threshold dropdown is closed before leaving, so it is not still open on return.
        _state.value = _state.value.copy(thresholdDropdownExpanded = false)
        showScreen(Screen.Ranges)
    }

    fun showLastError() = showScreen(Screen.LastError)

    /**
     * Opens the log file at today's entries.
     */
    fun showLogfile() {
        // The logs are reset to today with no entries and the screen opens at once; entries appear
        // when loadLogs finishes.
        val today = repository.getCurrentDate()
        _state.value = _state.value.copy(logs = LogData(today))
        launchCatching { loadLogs(today) }
        showScreen(Screen.Logfile)
    }

    fun showLogEntry(entry: LoggingEntity) {
        _state.value = _state.value.copy(logs = _state.value.logs.copy(details = entry))
        showScreen(Screen.LogEntry)
    }

    /**
     * Steps the log file one day back or forward.
     */
    fun stepLogs(forward: Boolean) {
        // Stepping forward from the last day of a month lands on the first day of the next. The
        // previous day's entries stay on screen until loadLogs replaces them.
        val date = _state.value.logs.date.plus(if (forward) 1 else -1, DateTimeUnit.DAY)
        _state.value = _state.value.copy(logs = _state.value.logs.copy(date = date))
        launchCatching { loadLogs(date) }
    }

    private suspend fun loadLogs(date: LocalDate) {
        val start = repository.getMidnightTimeSec(date)
        // One second before the next midnight, so the range is inclusive: if the day starts at
        // second 1000 and the next at 87400, entries from 1000 to 87399 are read.
        val end = repository.getMidnightTimeSec(date.plus(1, DateTimeUnit.DAY)) - 1
        val entries = repository.getLoggings(start, end)
        // A later step may have moved on to another day meanwhile.
        if (_state.value.logs.date == date) {
            _state.value = _state.value.copy(logs = _state.value.logs.copy(entries = entries))
        }
    }

    // App bar
    @Composable
    fun getScreenTitle(screen: Screen): String = stringResource(screen.title)

    /**
     * The entries of the app bar's overflow menu; choosing one closes the menu.
     */
    @Composable
    fun getScreenActions(screen: Screen): List<ActionData> {
        // Each screen has a fixed list, and screens not named here get none.
        val actions = when (screen) {
            Screen.Settings -> listOf(
                ActionData(Res.string.login, icon = vectorResource(Res.drawable.key), action = ScreenActionStartLogin(this)),
                ActionData(Res.string.logfile, icon = vectorResource(Res.drawable.menu_book), action = ::showLogfile),
                ActionData(Res.string.last_error, icon = vectorResource(Res.drawable.bug_report), action = ::showLastError),
            )
            Screen.Login -> listOf(
                ActionData(Res.string.user_forgot_pw, icon = vectorResource(Res.drawable.password), action = ScreenActionForgotPassword(this)),
            )
            Screen.UserDetail -> listOf(
                ActionData(Res.string.account_detail, icon = vectorResource(Res.drawable.account_balance), action = ScreenActionOnAccountDetail(this)),
            )
            Screen.AccountDetail -> listOf(
                ActionData(Res.string.user_detail, icon = vectorResource(Res.drawable.account_box), action = ScreenActionOpenUserDetail(this)),
                ActionData(Res.string.edit, icon = Icons.Filled.Edit, action = ScreenActionStartEditAccount(this)),
                ActionData(Res.string.invoices, icon = vectorResource(Res.drawable.data_table), action = ScreenActionShowInvoices(this)),
                ActionData(Res.string.extend_contract, icon = vectorResource(Res.drawable.contract_edit), action = ScreenActionStartExtendContract(this), enabled = mayExtendContract()),
            )
            Screen.Invoices -> listOf(
                ActionData(Res.string.extend_contract, icon = vectorResource(Res.drawable.contract_edit), action = ScreenActionStartExtendContractAgain(this), enabled = mayExtendContract()),
            )
            Screen.ExtendContract -> listOf(
                ActionData(Res.string.invoices, icon = vectorResource(Res.drawable.data_table), action = ScreenActionShowInvoicesAgain(this)),
            )
            Screen.Persons -> listOf(
                ActionData(Res.string.import_csv, icon = vectorResource(Res.drawable.csv), action = ::startImportCsv),
                ActionData(Res.string.import_json, icon = vectorResource(Res.drawable.file_json), action = ::startImportJson),
            )
            Screen.PersonDetail -> listOf(
                ActionData(Res.string.edit, icon = Icons.Filled.Edit, action = ScreenActionStartEditPerson(this)),
                ActionData(Res.string.remove_person, icon = Icons.Filled.Delete, action = ScreenActionAskRemovePerson(this)),
            )
            Screen.EditSensor -> listOf(
                ActionData(Res.string.remove_sensor, icon = Icons.Filled.Delete, action = ScreenActionAskRemoveSensor(this)),
            )
            Screen.Diagram -> listOf(
                ActionData(Res.string.remove_diagnostic, icon = Icons.Filled.Delete, action = ScreenActionAskRemoveDiagnostic(this), enabled = !_state.value.measureRunning),
            ) + getPdfActions()
            else -> listOf()
        }
        // Each entry is wrapped so that it first closes the menu and then runs its own action.
        return actions.map { a -> a.copy(action = { expandMenu(false); a.action() }) }
    }

    @Composable
    fun hasScreenActions(screen: Screen): Boolean = getScreenActions(screen).isNotEmpty()

    fun isMenuExpanded(): Boolean = _state.value.menuExpanded

    fun expandMenu(expanded: Boolean) {
        _state.value = _state.value.copy(menuExpanded = expanded)
    }

    // Formatting
    fun formatDate(date: LocalDate?): String = formatter.formatDate(date)

    fun formatDateTime(tsSec: Long): String = formatter.formatDateTime(tsSec)

    fun formatDateTimeForLog(tsSec: Long): String = formatter.formatDateTimeForLog(tsSec)

    /**
     * time in tenths of a second, shown as m:ss (h:mm:ss from one hour on).
     */
    fun formatDuration(time: Int): String = formatter.formatDuration(time, 600)

    fun formatPersonName(person: PersonEntity?): String = formatter.formatPersonName(person)

    /**
     * Colours are stored as ARGB ints; an alpha byte of 0 means opaque, as in PdfGenerator.color.
     */
    fun intToColor(color: Int): Color = Color(if (color ushr 24 == 0) color or (0xFF shl 24) else color)

    // Settings
    /**
     * A new formatter in the units of the current settings.
     */
    fun createFormatter(): Formatter =
        if (_state.value.settings.useImperial) FormatterImperial() else FormatterIso()

    fun changeFormatter(settings: SettingsData, useImperial: Boolean) {
        storeSettings(settings.copy(useImperial = useImperial))
        // createFormatter reads the units from _state, which storeSettings has already updated
        // synchronously, so the new formatter uses the new units.
        formatter = createFormatter()
    }

    /**
     * Shows and stores the settings (waste basket, direct upload, units).
     */
    fun storeSettings(settings: SettingsData) {
        // The state changes first, so the UI shows the new settings at once. Saving and reloading
        // persons run afterwards in the background, and the reload keeps the current search text.
        _state.value = _state.value.copy(settings = settings)
        launchCatching {
            repository.saveSettings(settings)
            loadPersons(_state.value.persons.text)
        }
    }

    /**
     * Thresholds and training zones of the charts.
     */
    val domainModel = DomainModel5Zones(this)

    // Measuring (DiagnosticModelMeasure.kt): the timer and the simulator, and when the timer started.
    internal var measureTimer: Job? = null
    internal var simulatorJob: Job? = null
    internal var measureStartMs = 0L
}

/**
 * The error message that shows the exception's text.
 */
internal fun exceptionMessage(e: Exception): Message = Message(Res.string.exception, e.message ?: e.toString(), true)
