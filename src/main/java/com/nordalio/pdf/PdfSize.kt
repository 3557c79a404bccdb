/*
 * Serializable width and height pair; no units or ranges are enforced.
 */
package com.nordalio.pdf

import kotlinx.serialization.Serializable

@Serializable
data class PdfSize(
    val width: Float,

    val height: Float
)
