/*
 * STAND-IN, not the published library: a small colour picker under the name and package of
 * KolorPicker (com.kborowy:kolor-picker), which no reachable registry serves. It has only the
 * parameters EditSensorScreen passes. The field shows the hues from left to right and the
 * brightness from top (full) to bottom (black); a click or drag picks the colour under the pointer
 * and reports it through onColorChanged. A ring marks the picked colour, at first initialColor.
 */
package com.kborowy.colorpicker

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

private val HUES = (0..6).map { Color.hsv(it * 60f % 360f, 1f, 1f) }

/**
 * The colour at a point of the field, both coordinates as fractions 0..1.
 */
private fun colorAt(x: Float, y: Float): Color =
    Color.hsv((x * 360f).coerceIn(0f, 359.9f), 1f, 1f - y.coerceIn(0f, 1f))

@Composable
fun KolorPicker(
    onColorChanged: (Color) -> Unit,
    modifier: Modifier = Modifier,
    initialColor: Color = Color.Red,
) {
    val onChanged by rememberUpdatedState(onColorChanged)
    // Hue and brightness of the picked colour, as fractions of the field's width and height.
    var picked by remember {
        val hsb = java.awt.Color.RGBtoHSB(
            (initialColor.red * 255).toInt(), (initialColor.green * 255).toInt(), (initialColor.blue * 255).toInt(), null
        )
        mutableStateOf(Offset(hsb[0], 1f - hsb[2]))
    }
    Canvas(modifier.pointerInput(Unit) {
        fun pick(position: Offset) {
            picked = Offset((position.x / size.width).coerceIn(0f, 1f), (position.y / size.height).coerceIn(0f, 1f))
            onChanged(colorAt(picked.x, picked.y))
        }
        awaitEachGesture {
            val down = awaitFirstDown()
            pick(down.position)
            drag(down.id) { pick(it.position) }
        }
    }) {
        drawRect(Brush.horizontalGradient(HUES))
        drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
        drawCircle(Color.White, 6.dp.toPx(), Offset(picked.x * size.width, picked.y * size.height), style = Stroke(2.dp.toPx()))
    }
}
