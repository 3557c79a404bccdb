/*
 * Serializable template node holding a tag, optional style and value strings, and nested child
 * elements.
 */
package com.nordalio.pdf

import kotlinx.serialization.Serializable

@Serializable
open class TemplateElement(
    val tag: String = Tags.PARAGRAPH.value,
    val style: String? = null,
    val value: String? = null,
    val content: List<TemplateElement>? = null,
)
