package com.nordalio.model

import androidx.compose.runtime.Composable
import com.nordalio.data.PersonEditData
import com.nordalio.data.PersonWithDiagnostics
import com.nordalio.database.PersonEntity
import com.nordalio.ui.Screen

/**
 * Reads the person list: the recently used persons for an empty search text, otherwise the
 * persons whose first name or surname starts with the text (deleted ones only when the waste
 * basket is shown).
 */
internal suspend fun DiagnosticModel.loadPersons(text: String) {
    val accountId = _state.value.login.accountid
    val items = if (text.isEmpty()) repository.getLastUsedPersons(accountId)
                else repository.getPersons(accountId, text, isIncludeDeleted)
    _state.value = _state.value.copy(persons = _state.value.persons.copy(items = items))
}

/**
 * Makes the person, with their diagnostics read anew, the current person.
 */
internal suspend fun DiagnosticModel.loadCurrentPerson(person: PersonEntity) {
    val diagnostics = repository.getDiagnosticsForPerson(person.id, isIncludeDeleted)
    _state.value = _state.value.copy(persons = _state.value.persons.copy(current = PersonWithDiagnostics(person, diagnostics)))
}

fun DiagnosticModel.setPersonSearchText(text: String) {
    _state.value = _state.value.copy(persons = _state.value.persons.copy(text = text))
    launchCatching {
        loadPersons(text)
    }
}

/**
 * Shows the person with their diagnostics on the detail screen.
 */
fun DiagnosticModel.openPersonDetails(person: PersonEntity) {
    launchCatching {
        loadCurrentPerson(person)
        navController.navigate(Screen.PersonDetail.name)
    }
}

fun DiagnosticModel.startAddPerson() {
    _state.value = _state.value.copy(
        message = null,
        personEdit = PersonEditData(PersonEntity(accountid = _state.value.login.accountid))
    )
    navController.navigate(Screen.EditPerson.name)
}

/**
 * Edits the current person; birth date, height and weight are shown in the units of the current
 * formatter.
 */
fun DiagnosticModel.startEditPerson() {
    val person = _state.value.persons.current?.person ?: return
    _state.value = _state.value.copy(
        message = null,
        personEdit = PersonEditData(
            person,
            formatter.formatDate(person.dob),
            formatter.formatPersonHeight(person.height),
            formatter.formatPersonWeight(person.weight)
        )
    )
    navController.navigate(Screen.EditPerson.name)
}

private fun DiagnosticModel.setPersonEdit(edit: PersonEditData) {
    _state.value = _state.value.copy(personEdit = edit)
}

fun DiagnosticModel.setPersonFirstname(text: String) =
    setPersonEdit(_state.value.personEdit.let { it.copy(person = it.person.copy(firstname = text)) })

fun DiagnosticModel.setPersonSurname(text: String) =
    setPersonEdit(_state.value.personEdit.let { it.copy(person = it.person.copy(surname = text)) })

fun DiagnosticModel.setPersonGender(gender: String) =
    setPersonEdit(_state.value.personEdit.let { it.copy(person = it.person.copy(gender = gender)) })

fun DiagnosticModel.setPersonDateOfBirth(text: String) =
    setPersonEdit(_state.value.personEdit.copy(birthDate = text))

fun DiagnosticModel.setPersonHeight(text: String) =
    setPersonEdit(_state.value.personEdit.copy(height = text))

fun DiagnosticModel.setPersonWeight(text: String) =
    setPersonEdit(_state.value.personEdit.copy(weight = text))

/**
 * Parses the edited texts with the current formatter and stores the person. A text that does not
 * parse goes to errorHandler and nothing is stored.
 */
fun DiagnosticModel.savePerson() {
    launchCatching {
        val edit = _state.value.personEdit
        val person = edit.person.copy(
            dob = if (edit.birthDate.isBlank()) null else formatter.parseDate(edit.birthDate.trim()),
            height = formatter.parsePersonHeight(edit.height.trim()),
            weight = formatter.parsePersonWeight(edit.weight.trim())
        )
        val saved = repository.savePerson(person, _state.value.settings.directUpload, getCredentials())
            ?: return@launchCatching
        _state.value = _state.value.copy(message = null)
        loadCurrentPerson(saved)
        loadPersons(_state.value.persons.text)
        navController.navigateUp()
    }
}

fun DiagnosticModel.askRemovePerson() {
    _state.value = _state.value.copy(
        persons = _state.value.persons.copy(personToRemove = _state.value.persons.current?.person)
    )
}

fun DiagnosticModel.cancelRemovePerson() {
    _state.value = _state.value.copy(persons = _state.value.persons.copy(personToRemove = null))
}

/**
 * Moves the person into the waste basket (delete = true) or restores it from there. A deleted
 * person leaves the detail screen.
 */
fun DiagnosticModel.removePerson(person: PersonEntity, delete: Boolean) {
    launchCatching {
        repository.removePerson(person, delete, _state.value.settings.directUpload, getCredentials())
        _state.value = _state.value.copy(persons = _state.value.persons.copy(personToRemove = null))
        loadPersons(_state.value.persons.text)
        if (delete) navController.navigateUp()
    }
}

fun DiagnosticModel.uploadPerson(person: PersonEntity) {
    launchCatching {
        repository.uploadPerson(person, getCredentials())
        loadPersons(_state.value.persons.text)
    }
}

@Composable
fun DiagnosticModel.getGenderText(gender: String?) = formatter.getGenderText(gender)

@Composable
fun DiagnosticModel.getPersonHeightText(height: Int?) = formatter.getPersonHeightText(height)

@Composable
fun DiagnosticModel.getPersonWeightText(weight: Int?) = formatter.getPersonWeightText(weight)
