/*
 * Template kinds keyed by integer codes, with UNDEFINED taking 0.
 */
package com.nordalio.data

enum class TemplateType(val value: Int) {
    UNDEFINED (0),
    PDF_TEMPLATE (1),
    IMAGE (2)
}
