/*
 * Exception carrying a user-facing Message; the one-argument constructor wraps its text as an
 * error Message.
 */
package com.nordalio.data

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.exception

class MfdException(text: String, val userMessage: Message): Exception(text) {
	constructor(text: String): this(text, Message(Res.string.exception, text, true))
}
