/*
 * Holds the width and color used to stroke a line.
 */
package com.nordalio.ui

import androidx.compose.ui.graphics.Color

data class DrawLineStroke(val lineWidth: Float, val color: Color)
