package com.nordalio.ui

import androidx.compose.ui.graphics.Color

/**
 * The private constructor lets instances be created only inside this class.
 */
data class DrawLineStroke private constructor(val lineWidth: Float, val color: Color)
