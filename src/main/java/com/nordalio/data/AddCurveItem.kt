/*
 * Pairs a stored person entity with a stored diagnostic entity.
 */
package com.nordalio.data

import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity

data class AddCurveItem(
    val person: PersonEntity,
    val diagnostic: DiagnosticEntity
)
