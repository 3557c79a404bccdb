/*
 * Groups a person with its diagnostics, which default to an empty list.
 */
package com.nordalio.data

import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity

data class PersonWithDiagnostics(
	val person: PersonEntity,
	val diagnostics: List<DiagnosticEntity> = emptyList()
)
