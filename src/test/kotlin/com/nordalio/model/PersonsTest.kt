/*
 * Drives the person list and the person edit dialog through several steps. These are adding two
 * persons, searching by surname, and editing the height in imperial and then metric units. They
 * continue with soft deletion, the waste basket shown or hidden, and restoring. The helpers wrap
 * each step in onUiAndWait, so the state read afterwards reflects finished background work.
 */
package com.nordalio.model

import com.nordalio.database.PersonEntity
import com.nordalio.ui.Screen
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class PersonsTest {
    private fun DiagnosticModel.search(text: String): List<PersonEntity> {
        onUiAndWait { setPersonSearchText(text) }
        // The list must be loaded after a search, or !! fails.
        return state.value.persons.items!!
    }

    private fun DiagnosticModel.save(edit: DiagnosticModel.() -> Unit) = onUiAndWait { edit(); savePerson() }

    private fun DiagnosticModel.showWasteBasket(show: Boolean) =
        onUiAndWait { storeSettings(state.value.settings.copy(showWasteBasket = show)) }

    @Test
    fun personIsFoundEditedInImperialDeletedAndRestored() {
        val model = createModel(Screen.Persons)
        model.save { startAddPerson(); setPersonFirstname("Anna"); setPersonSurname("Berg"); setPersonHeight("170") }
        model.save { startAddPerson(); setPersonFirstname("Bob"); setPersonSurname("Stone") }
        // "Ber" matches only Anna Berg; single() would fail if Bob matched too.
        val anna = model.search("Ber").single()
        assertEquals("Anna", anna.firstname)

        model.onUiAndWait { openPersonDetails(anna) }
        model.onUiAndWait { changeFormatter(state.value.settings, true) }
        model.onUiAndWait { startEditPerson() }
        // 170 cm is about 66.9 inches, shown as 5 feet 7 inches.
        assertEquals("5' 7\"", model.state.value.personEdit.height)
        model.save { setPersonDateOfBirth("abc") }
        // 6' is 72 inches, which is 182.88 cm.
        model.save { setPersonDateOfBirth(""); setPersonHeight("6'") }
        assertNull(model.state.value.message)
        model.onUiAndWait { changeFormatter(state.value.settings, false) }
        model.onUiAndWait { startEditPerson() }
        // 182.88 cm is shown as 182.8. The replace keeps the check independent of the locale's
        // decimal separator.
        assertEquals("182.8", model.state.value.personEdit.height.replace(',', '.'))

        model.onUiAndWait { navController.navigateUp(); askRemovePerson() }
        // True removes the person, and the cleared personToRemove shows that the confirmation
        // finished.
        model.onUiAndWait { removePerson(state.value.persons.personToRemove!!, true) }
        assertNull(model.state.value.persons.personToRemove)
        assertEquals(listOf(), model.search("Ber"))
        model.showWasteBasket(true)
        val deleted = model.search("Ber").single()
        assertEquals(true, deleted.deleted)

        // False restores the deleted person.
        model.onUiAndWait { removePerson(deleted, false) }
        model.showWasteBasket(false)
        assertEquals(listOf(anna.id to false), model.search("Ber").map { it.id to it.deleted })
    }

    @Test
    fun heightThatIsNoNumberIsReadAsFormatterParsesIt() {
        val model = createModel(Screen.Persons)
        model.save { startAddPerson(); setPersonFirstname("Carl"); setPersonHeight("tall") }
        assertNull(model.state.value.exception)
        // "tall" gives no exception, and the height is stored as 0.
        assertEquals(0, model.search("Carl").single().height)
    }
}
