package com.nordalio.model

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.room.Room
import com.nordalio.ble.getBleContext
import com.nordalio.database.AppDatabase
import com.nordalio.database.PersonEntity
import com.nordalio.database.getAppDatabase
import com.nordalio.internet.getInternetContext
import com.nordalio.ui.Screen
import java.util.Locale
import javax.swing.SwingUtilities
import kotlinx.coroutines.job

/** A fresh in-memory database; its first start creates the test account. */
fun testDatabase() = getAppDatabase(Room.inMemoryDatabaseBuilder<AppDatabase>())

/** Writes the log to the test output. */
val testLogger = object : Logger {
    override fun log(text: String) = println(text)
    override fun logException(text: String, exc: Throwable) = println("$text: $exc")
}

fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50)
    }
}

/** Runs the action on the UI thread (Dispatchers.Main is Swing), as the screens do. */
fun onUi(action: () -> Unit) = SwingUtilities.invokeAndWait(action)

/** Runs the action on the UI thread and waits until the work it started in the model's scope has finished. */
fun DiagnosticModel.onUiAndWait(action: DiagnosticModel.() -> Unit) {
    onUi { action() }
    waitFor { viewModelScope.coroutineContext.job.children.none() && state.value.loading == null }
}

/**
 * The model of the test account as App joins it, after its start-up has finished; with [start], a
 * navigation graph of all screens as DiagnosticApp has, opened at [start].
 */
fun createModel(start: Screen? = null): DiagnosticModel {
    lateinit var navController: NavHostController
    onUi {
        navController = NavHostController()
        if (start != null) navController.apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(start.name) { Screen.entries.forEach { composable(it.name) {} } }
        }
    }
    val model = DiagnosticModel(testDatabase(), getBleContext().buildBleHandler(), getInternetContext().buildInternetHandler(), navController)
    waitFor { model.state.value.login.id.isNotEmpty() && model.state.value.loading == null }
    return model
}

/** A new person of the model's account, stored as the person screen does. */
suspend fun DiagnosticModel.storePerson(firstname: String, surname: String) = repository.savePerson(
    PersonEntity(accountid = state.value.login.accountid, firstname = firstname, surname = surname), false, getCredentials())!!

/** Runs [block] with [locale] as the default locale of this device. */
fun <T> withLocale(locale: Locale, block: () -> T): T {
    val saved = Locale.getDefault()
    Locale.setDefault(locale)
    try {
        return block()
    } finally {
        Locale.setDefault(saved)
    }
}
