package com.nordalio.pdf

import kotlinx.serialization.Serializable

/**
 * Margin or padding of a page or style. Each side falls back to all; values are raw strings in
 * "mm", '"', "%" or points.
 */
@Serializable
data class TemplateMargin(
    val all: String? = null,
    val left: String? = null,
    val top: String? = null,
    val right: String? = null,
    val bottom: String? = null,
)
