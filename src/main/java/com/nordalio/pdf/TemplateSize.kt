package com.nordalio.pdf

import kotlinx.serialization.Serializable

/**
 * Defines the size of a page.
 */
@Serializable
data class TemplateSize(
    val width: String,
    val height: String
)
