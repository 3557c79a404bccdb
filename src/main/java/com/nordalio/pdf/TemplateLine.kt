/*
 * Serializable line settings with optional color and width strings, both null unless set.
 */
package com.nordalio.pdf

import kotlinx.serialization.Serializable

@Serializable
data class TemplateLine(
    val color: String? = null,
    val width: String? = null,
)
