/*
 * Holds two horizontal positions and a scale factor, defaulting to zero, zero and one.
 */
package com.nordalio.data

data class DiagramPositions (
    val leftX: Float = 0f,
    val rightX: Float = 0f,
    val xFactor:Float = 1f
)
