package com.nordalio.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val DiagnosticColors = lightColors(
    primary = Color(0xFF1565C0),
    primaryVariant = Color(0xFF0D47A1),
    onPrimary = Color.White,
    error = Color(0xFFC62828),
    background = Color.White,
    onBackground = Color(0xFF212121),
)

private val DiagnosticTypography = Typography(
    h5 = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium),
)

/**
 * Material theme of the whole program: the screens read primary, primaryVariant, onPrimary,
 * error, background and onBackground, and the text styles h5, body1 and body2.
 */
@Composable
fun DiagnosticTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = DiagnosticColors, typography = DiagnosticTypography, content = content)
}
