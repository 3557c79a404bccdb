/*
 * Login outcomes, each with a fixed integer value from 0 to 4.
 */
package com.nordalio.data

enum class LoginStatus(val value: Int) {
	Unknown(0),
	Success(1),
	Error(2),
	NeedPwLogin(3),
	NeedUpdate(4)
}
