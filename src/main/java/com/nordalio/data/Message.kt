/*
 * Pairs a string resource with format arguments and an error flag; the secondary constructors
 * supply zero or one argument.
 */
package com.nordalio.data

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

data class Message(val textKey: StringResource, val params: Array<Any>, val typeError: Boolean = false) {
	constructor(textKey: StringResource, typeError: Boolean = false) :
			this(textKey, emptyArray(), typeError)

	constructor(textKey: StringResource, text: String, typeError: Boolean = false) :
			this(textKey, arrayOf(text), typeError)

	/**
	 * With no arguments, the plain lookup is used instead of the vararg formatting overload.
	 */
	@Composable fun getMessage() = if (params.isEmpty()) {
		stringResource(textKey)
	} else {
		stringResource(textKey, *params)
	}
}
