package com.nordalio.pdf

/**
 * An area on the page in target units, with its origin at the top left and y growing downward.
 */
data class PdfRect(val x: Float, val y: Float, val width: Float, val height: Float)
