/*
 * Immutable login form state; every field defaults to empty text or false.
 */
package com.nordalio.data

data class LoginData(
	val email: String = "",
	val password: String = "",
	val newPassword: String = "",
	val code: String = "",
	val visible: Boolean = false
)
