/*
 * List state: persons, a text value, the current person with diagnostics, and an optional person
 * or diagnostic to remove.
 */
package com.nordalio.data

import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity

data class PersonListData(
	val items: List<PersonEntity>? = null,
	val text: String = "",
	val current: PersonWithDiagnostics? = null,
	val personToRemove: PersonEntity? = null,
	val diagnosticToRemove: DiagnosticEntity? = null
)
