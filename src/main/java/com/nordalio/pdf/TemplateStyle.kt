/*
 * Holds one named style record, readable through kotlinx.serialization. Colors, sizes, font
 * settings and alignments stay raw strings and are neither parsed nor checked here.
 */
package com.nordalio.pdf

import kotlinx.serialization.Serializable

/**
 * Only id is required when decoding. Every other property defaults to null, so input may omit it
 * and the value then stays null.
 */
@Serializable
open class TemplateStyle(
    val id              : String                 ,
    val color           : String?          = null,
    val bgcolor         : String?          = null,
    val bordercolor     : String?          = null,
    val border          : TemplateBorder?  = null,
    val fontSize        : String?          = null,
    val fontFace        : String?          = null,
    val fontStyle       : String?          = null,
    val width           : String?          = null,
    val height          : String?          = null,
    val padding         : TemplateMargin?  = null,
    val margin          : TemplateMargin?  = null,
    val halign          : String?          = null,
    val valign          : String?          = null
)
