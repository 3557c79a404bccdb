/*
 * Describes a document template as serializable data: pages and styles, plus optional layout
 * settings.
 */
package com.nordalio.pdf

import kotlinx.serialization.Serializable

/**
 * Decoding needs pages and styles in the input, since they have no defaults; absent fields with
 * defaults become null.
 */
@Serializable
data class TemplateDoc(
    val pages: List<TemplatePage>,
    val pageSize: TemplateSize?      = null,
    val margin: TemplateMargin?      = null,
    val header: TemplateElement?     = null,
    val footer: TemplateElement?     = null,
    val styles: List<TemplateStyle>,
    val locale: String?              = null,
)
