package com.nordalio.pdf

import kotlinx.serialization.Serializable

/**
 * Defines the layout for a single page within the PDF template.
 */
@Serializable
data class TemplatePage(
    val pageSize: TemplateSize? = null,
    val margin: TemplateMargin? = null,
    val bordercolor: String? = null,
    val header: TemplateElement? = null,
    val footer: TemplateElement? = null,
    val content: List<TemplateElement>
)
