/*
 * Holds one float margin per page edge in a value-compared data class.
 */
package com.nordalio.pdf

data class PdfMargin(val left: Float, val top: Float, val right: Float, val bottom: Float) {
}
