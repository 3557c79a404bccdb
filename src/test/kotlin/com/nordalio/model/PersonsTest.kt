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
import javax.swing.SwingUtilities
import kotlinx.coroutines.job
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class PersonsTest {
    /**
     * The model of the test account, with a navigation graph of all screens as DiagnosticApp has.
     */
    private fun createModel(): DiagnosticModel {
        lateinit var navController: NavHostController
        SwingUtilities.invokeAndWait {
            navController = NavHostController().apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                graph = createGraph(Screen.Persons.name) { Screen.entries.forEach { composable(it.name) {} } }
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

    /**
     * Runs the action on the UI thread, as the screens do, and waits until the work it started in
     * the model's scope has finished.
     */
    private fun DiagnosticModel.onUi(action: DiagnosticModel.() -> Unit) {
        SwingUtilities.invokeAndWait { action() }
        waitFor { viewModelScope.coroutineContext.job.children.none() }
    }

    private fun DiagnosticModel.search(text: String): List<PersonEntity> {
        onUi { setPersonSearchText(text) }
        return state.value.persons.items!!
    }

    private fun DiagnosticModel.save(edit: DiagnosticModel.() -> Unit) = onUi { edit(); savePerson() }

    private fun DiagnosticModel.showWasteBasket(show: Boolean) =
        onUi { storeSettings(state.value.settings.copy(showWasteBasket = show)) }

    @Test
    fun personIsFoundEditedInImperialDeletedAndRestored() {
        val model = createModel()
        model.save { startAddPerson(); setPersonFirstname("Anna"); setPersonSurname("Berg"); setPersonHeight("170") }
        model.save { startAddPerson(); setPersonFirstname("Bob"); setPersonSurname("Stone") }
        val anna = model.search("Ber").single()
        assertEquals("Anna", anna.firstname)

        model.onUi { openPersonDetails(anna) }
        model.onUi { changeFormatter(state.value.settings, true) }
        model.onUi { startEditPerson() }
        assertEquals("5' 7\"", model.state.value.personEdit.height)
        model.save { setPersonHeight("6'") }
        model.onUi { changeFormatter(state.value.settings, false) }
        model.onUi { startEditPerson() }
        assertEquals("182.8", model.state.value.personEdit.height.replace(',', '.'))

        model.onUi { navController.navigateUp(); askRemovePerson() }
        model.onUi { removePerson(state.value.persons.personToRemove!!, true) }
        assertNull(model.state.value.persons.personToRemove)
        assertEquals(listOf(), model.search("Ber"))
        model.showWasteBasket(true)
        val deleted = model.search("Ber").single()
        assertEquals(true, deleted.deleted)

        model.onUi { removePerson(deleted, false) }
        model.showWasteBasket(false)
        assertEquals(listOf(anna.id to false), model.search("Ber").map { it.id to it.deleted })
    }

    @Test
    fun heightThatIsNoNumberIsReadAsFormatterParsesIt() {
        val model = createModel()
        model.save { startAddPerson(); setPersonFirstname("Carl"); setPersonHeight("tall") }
        assertNull(model.state.value.exception)
        assertEquals(model.formatter.parsePersonHeight("tall"), model.search("Carl").single().height)
    }
}
