/*
 * Bundles the styling for drawing a diagram: stroke styles for the ruler, two kinds of inner line,
 * and the line, load, pause and threshold strokes, plus five translucent Z fill colors with
 * matching text colors, an optional background and a logo bitmap. Every property except
 * defaultLogo has a default, so a caller must pass only the logo and can use copy() to change
 * single values.
 */
package com.nordalio.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

/**
 * The Z fill colors use alpha 48 of 255, about 19% opaque, so whatever is drawn beneath them shows
 * through, while the text colors take Color's default full alpha.
 */
data class DiagramSettings(
    val background: Color? = null,

    val rulerStroke: DrawLineStroke = DrawLineStroke(
        3f,
        color = Color.Black
    ),

    val innerLineStroke: DrawLineStroke = DrawLineStroke(
        2f,
        color = Color.DarkGray
    ),

    val innerLine2Stroke: DrawLineStroke = DrawLineStroke(
        2f,
        color = Color.LightGray
    ),

    val lineStroke: DrawLineStroke = DrawLineStroke(
        3f,
        color = Color.Black
    ),

    val loadStroke: DrawLineStroke = DrawLineStroke(
        3f,
        color = Color.Black
    ),

    val pauseStroke: DrawLineStroke = DrawLineStroke(
        3f,
        color = Color(235, 122, 172)
    ),

    val thresholdStroke: DrawLineStroke = DrawLineStroke(
        3f,
        color = Color(178, 0, 255)
    ),

    val colorZ1 : Color = Color(0, 255, 255, 48),
    val colorZ2 : Color = Color(0, 255, 0, 48),
    val colorZ3 : Color = Color(255, 255, 0, 48),
    val colorZ4 : Color = Color(127, 0, 255, 48),
    val colorZ5 : Color = Color(255, 0, 0, 48),

    val colorTextZ1 : Color = Color(0, 0, 191),
    val colorTextZ2 : Color = Color(0, 127, 0),
    val colorTextZ3 : Color = Color(79, 79, 79),
    val colorTextZ4 : Color = Color(127, 0, 255),
    val colorTextZ5 : Color = Color(191, 0, 0),

    val defaultLogo : ImageBitmap
)
