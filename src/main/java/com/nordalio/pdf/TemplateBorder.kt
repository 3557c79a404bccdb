/*
 * Holds an optional line for each side plus an all-sides line, each null when absent.
 */
package com.nordalio.pdf

import kotlinx.serialization.Serializable

@Serializable
data class TemplateBorder(
    val left: TemplateLine? = null,
    val top: TemplateLine? = null,
    val right: TemplateLine? = null,
    val bottom: TemplateLine? = null,
    val all: TemplateLine? = null
)
