/*
 * Person edit form state; birth date, height and weight are kept as plain strings.
 */
package com.nordalio.data

import com.nordalio.database.PersonEntity

data class PersonEditData(
	val person: PersonEntity = PersonEntity(),
	val birthDate: String = "",
	val height: String = "",
	val weight: String = ""
)
