/*
 * Adapts the DrawContext drawing calls to a Compose DrawScope, so diagram code can paint straight
 * onto the screen. Text is measured and drawn through the TextMeasurer with one shared TextStyle,
 * so the sizes from measureText match what drawText and drawTextRotated90 paint. Lines, outlines,
 * filled rectangles and circles map onto DrawScope primitives. Lines and outlines take their
 * colour and width from DrawLineStroke.
 */
package com.nordalio.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize

/** Kontext z DrawScope - bezpośrednie rysowanie na ekranie */
internal class DrawScopeContext(
    val drawScope: DrawScope,
    val textMeasurer: TextMeasurer,
    settings: DiagramSettings,
    background: Color
) : DrawContext(background, settings) {

    // Pre-built TextStyle — alokowany RAZ, nie per-frame
    val textStyle = TextStyle(
        color = Color.Black,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        textAlign = TextAlign.Left
    )

    /**
     * Returns the laid-out pixel width and height of the text in textStyle. No width constraint is
     * given, so text breaks only at explicit newlines.
     */
    override fun measureText(text: String): Size {
        val result = textMeasurer.measure(AnnotatedString(text), style = textStyle)
        return Size(result.size.width.toFloat(), result.size.height.toFloat())
    }

    override fun drawText(text: String, topLeft: Offset, color: Color?, fillBackground: Boolean) {
        val result = textMeasurer.measure(AnnotatedString(text), style = textStyle)

        // The background box covers exactly the measured text bounds with no padding, hiding any
        // lines drawn behind the label.
        if (fillBackground) {
            drawScope.drawRect(
                color = backgroundColor,
                topLeft = topLeft,
                size = result.size.toSize()
            )
        }

        // A non-null color overrides textStyle's black. With null, the overload taking the string
        // lays the text out again and draws it in textStyle's colour.
        if (color != null) {
            drawScope.drawText(result, color, topLeft)
        } else {
            drawScope.drawText(
                textMeasurer, text, topLeft, textStyle
            )
        }
    }

    override fun drawTextRotated90(text: String, topLeft: Offset, color: Color?, fillBackground: Boolean) {
        val result = textMeasurer.measure(AnnotatedString(text), style = textStyle)

        // Negative degrees turn counterclockwise, so the text reads bottom to top and topLeft
        // becomes its bottom-left corner on screen. For example, a 40×16 label at (100, 200)
        // covers x 100..116 and y 160..200.
        val rotDeg = -90f

        // Rotate around topLeft corner
        drawScope.rotate(rotDeg, topLeft) {
            // This is drawn inside the rotation, so the box turns with the text and keeps the same
            // unrotated topLeft and measured size.
            if (fillBackground) {
                drawScope.drawRect(
                    color = backgroundColor,
                    topLeft = topLeft,
                    size = result.size.toSize()
                )
            }

            if (color != null) {
                drawScope.drawText(result, color, topLeft)
            } else {
                // Passing the measured size keeps the relaid-out text inside the same box that the
                // background fills.
                drawScope.drawText(
                    textMeasurer, text, topLeft, textStyle,
                    size = result.size.toSize()
                )
            }
        }
    }

    override fun drawLine(p1: Offset, p2: Offset, stroke: DrawLineStroke) {
        drawScope.drawLine(
            color = stroke.color,
            start = p1,
            end = p2,
            strokeWidth = stroke.lineWidth
        )
    }

    /**
     * Traces the outline as four separate lines: down the left edge, along the bottom, up the
     * right edge, then back along the top to topLeft.
     */
    override fun drawRect(topLeft: Offset, size: Size, stroke: DrawLineStroke) {
        drawScope.drawLine(stroke.color, topLeft, Offset(topLeft.x, topLeft.y + size.height), stroke.lineWidth)
        drawScope.drawLine(stroke.color, Offset(topLeft.x, topLeft.y + size.height), Offset(topLeft.x + size.width, topLeft.y + size.height), stroke.lineWidth)
        drawScope.drawLine(stroke.color, Offset(topLeft.x + size.width, topLeft.y + size.height), Offset(topLeft.x + size.width, topLeft.y), stroke.lineWidth)
        drawScope.drawLine(stroke.color, Offset(topLeft.x + size.width, topLeft.y), topLeft, stroke.lineWidth)
    }

    override fun drawFilledRect(topLeft: Offset, size: Size, color: Color) {
        drawScope.drawRect(color, topLeft, size)
    }

    override fun drawFilledCircle(center: Offset, radius: Float, color: Color) {
        drawScope.drawCircle(color, radius, center)
    }
}
