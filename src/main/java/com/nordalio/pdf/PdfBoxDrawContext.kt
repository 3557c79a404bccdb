/*
 * Turns diagram drawing calls into PDF drawing commands on one PDFBox page content stream,
 * converting top-left coordinates with y growing downward into PDF's bottom-left origin by
 * subtracting y from pageHeight. Every shape, text and image method writes straight into
 * pdfStream, so output follows call order and later drawings cover earlier ones. Text sizes come
 * from the Helvetica font's metrics, which are in thousandths of the font size, scaled by the font
 * size. Filled shapes with alpha below 1 set a fill-alpha graphics state before filling and reset
 * it to 1 afterwards. No drawing call can follow closeStream.
 */
package com.nordalio.pdf

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toAwtImage

import com.nordalio.ui.DiagramSettings
import com.nordalio.ui.DrawContext
import com.nordalio.ui.DrawLineStroke

import java.awt.Color as AwtColor

import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState
import org.apache.pdfbox.util.Matrix

/**
 * Passes white to DrawContext as the background color, which the text methods paint behind the
 * text when fillBackground is set.
 */
class PdfBoxDrawContext(
    val document: PDDocument,
    val pageHeight: Float,
    val pdfStream: PDPageContentStream,
    settings: DiagramSettings
) : DrawContext(Color.White, settings) {

    // Default font for measurement and drawing
    val defaultFont = PDType1Font(Standard14Fonts.FontName.HELVETICA)
    /**
     * measureText and both overriding text methods use this size, so measured and drawn text
     * agree.
     */
    val defaultFontSize = 12f

    fun closeStream() {
        pdfStream.close()
    }

    /**
     * toArgb puts alpha in the top byte, and the true flag makes AWT keep it. A null input gives
     * null, which the text methods replace with black.
     */
    fun awtColor(c: Color?): AwtColor? {
        if (c == null) return null
        return AwtColor(c.toArgb(), true)
    }

    // PDFBox uses bottom-left origin. y' = pageHeight - y
    fun getY(y: Float): Float = pageHeight - y
    /**
     * With pageHeight 800, y = 100 maps to 700.
     */
    fun getY(topLeft: Offset): Float = pageHeight - topLeft.y

    // PDF y of the bottom edge of a box placed at topLeft
    fun getY(topLeft: Offset, size: Size): Float = pageHeight - topLeft.y - size.height

    /**
     * With pageHeight 800, topLeft (10, 20) and size (50, 30), the path starts at (10, 780) and
     * runs down to 750. The stroke width is divided by 3, the same scale drawLine uses.
     */
    override fun drawRect(topLeft: Offset, size: Size, stroke: DrawLineStroke) {
        // The rect starts at the flipped top-left corner; the negative height makes it extend downwards.
        pdfStream.addRect(
            topLeft.x,
            getY(topLeft),
            size.width,
            -size.height
        )
        pdfStream.setStrokingColor(awtColor(stroke.color))
        pdfStream.setLineWidth(stroke.lineWidth / 3f)
        pdfStream.stroke()
    }

    override fun drawFilledRect(topLeft: Offset, size: Size, color: Color) {
        pdfStream.addRect(
            topLeft.x,
            getY(topLeft),
            size.width,
            -size.height
        )
        pdfStream.setNonStrokingColor(awtColor(color))
        
        val alpha = color.alpha
        // For alpha 0.5, only the fill is drawn at half opacity.
        if (alpha < 1f) {
            val extState = PDExtendedGraphicsState()
            extState.nonStrokingAlphaConstant = alpha
            pdfStream.setGraphicsStateParameters(extState)
        }
        pdfStream.fill()
        // Restores full opacity so later fills on the stream are not faded too.
        if (alpha < 1f) {
            val extState = PDExtendedGraphicsState()
            extState.nonStrokingAlphaConstant = 1f
            pdfStream.setGraphicsStateParameters(extState)
        }
    }

    /**
     * getStringWidth reports thousandths of an em, so a width of 500 at size 12 gives 6.
     */
    fun measureTextWidth(text: String, font: PDFont, targetFontSize: Float): Float {
        return (font.getStringWidth(text) / 1000f) * targetFontSize
    }

    /**
     * Spans the font box from its lowest descender to its highest ascender. A box from -200 to 900
     * at size 10 gives 11.
     */
    fun getLineHeight(font: PDFont, fontSize: Float): Float {
        val box = font.boundingBox
        return (box.upperRightY - box.lowerLeftY) / 1000f * fontSize
    }

    /**
     * Places the baseline one ascent below topLeft, so the top of the glyphs sits at topLeft.y.
     * Stroke and fill colors are both set to the given color.
     */
    fun drawText(text: String, topLeft: Offset, font: PDFont, targetFontSize: Float, color: AwtColor) {
        val ascent = (font.boundingBox.upperRightY / 1000f) * targetFontSize
        pdfStream.beginText()
        pdfStream.setNonStrokingColor(color)
        pdfStream.setStrokingColor(color)
        pdfStream.setFont(font, targetFontSize)
        pdfStream.newLineAtOffset(topLeft.x, getY(topLeft.y + ascent))
        pdfStream.showText(text)
        pdfStream.endText()
    }

    override fun drawBitmap(image: ImageBitmap, topLeft: Offset, size: Size) {
        val awtImage = image.toAwtImage()
        // Each call encodes the bitmap again and adds a new image object to the document, even
        // when the same bitmap is drawn twice.
        val pdImage = LosslessFactory.createFromImage(document, awtImage)
        // pdImage draw at bottom-left: (x, y, width, height)
        // topLeft is top-left of image
        val yOffset = getY(topLeft.y + size.height)
        // drawImage places the image by its bottom-left corner, so the flipped y is taken at the
        // image's bottom edge.
        pdfStream.drawImage(pdImage, topLeft.x, yOffset, size.width, size.height)
    }

    /**
     * Gives the same numbers as measureTextWidth and getLineHeight with the default font and size.
     */
    override fun measureText(text: String): Size {
        val box = defaultFont.boundingBox
        val textWidth = defaultFont.getStringWidth(text) / 1000f * defaultFontSize
        val textHeight = (box.upperRightY - box.lowerLeftY) / 1000f * defaultFontSize
        return Size(textWidth, textHeight)
    }

    override fun drawText(text: String, topLeft: Offset, color: Color?, fillBackground: Boolean) {
        val ascent = (defaultFont.boundingBox.upperRightY / 1000f) * defaultFontSize
        if (fillBackground) {
            val textWidth = measureTextWidth(text, defaultFont, defaultFontSize)
            val textHeight = getLineHeight(defaultFont, defaultFontSize)
            // The background is filled before the text so the glyphs end up on top of it.
            drawFilledRect(topLeft, Size(textWidth, textHeight), backgroundColor)
        }
        pdfStream.beginText()
        pdfStream.setNonStrokingColor(awtColor(color) ?: AwtColor.BLACK)
        pdfStream.setFont(defaultFont, defaultFontSize)
        pdfStream.newLineAtOffset(topLeft.x, getY(topLeft.y + ascent))
        pdfStream.showText(text)
        pdfStream.endText()
    }

    override fun drawTextRotated90(text: String, topLeft: Offset, color: Color?, fillBackground: Boolean) {
        val ascent = (defaultFont.boundingBox.upperRightY / 1000f) * defaultFontSize
        if (fillBackground) {
            val textWidth = measureTextWidth(text, defaultFont, defaultFontSize)
            val textHeight = getLineHeight(defaultFont, defaultFontSize)
            // Width and height swapped for the rotated text; the negative height extends the box upwards
            drawFilledRect(topLeft, Size(textHeight, -textWidth), backgroundColor)
        }
        
        // Rotate the text matrix by 90 degrees around topLeft
        val radians = Math.toRadians(90.0)
        // The text then starts at the flipped topLeft and runs up the page, turned
        // counterclockwise.
        val matrix = Matrix.getRotateInstance(radians, topLeft.x, getY(topLeft.y))
        
        pdfStream.beginText()
        pdfStream.setTextMatrix(matrix)
        pdfStream.setNonStrokingColor(awtColor(color) ?: AwtColor.BLACK)
        pdfStream.setFont(defaultFont, defaultFontSize)
        // Shift by the ascent so the top of the text lines up with topLeft
        pdfStream.newLineAtOffset(0f, -ascent)
        pdfStream.showText(text)
        pdfStream.endText()
    }

    override fun drawLine(p1: Offset, p2: Offset, stroke: DrawLineStroke) {
        pdfStream.setStrokingColor(awtColor(stroke.color))
        pdfStream.setLineWidth(stroke.lineWidth / 3f)
        pdfStream.moveTo(p1.x, getY(p1.y))
        pdfStream.lineTo(p2.x, getY(p2.y))
        pdfStream.stroke()
    }

    /**
     * Builds the circle from four cubic Bezier quarter arcs, starting at the leftmost point and
     * ending back there before the fill.
     */
    override fun drawFilledCircle(center: Offset, radius: Float, color: Color) {
        val c = awtColor(color)
        val alpha = color.alpha
        if (alpha < 1f) {
            val extState = PDExtendedGraphicsState()
            extState.nonStrokingAlphaConstant = alpha
            pdfStream.setGraphicsStateParameters(extState)
        }
        
        // Control point factor for approximating a quarter circle with a cubic Bezier curve
        val k = 0.5522848f
        pdfStream.setNonStrokingColor(c)
        pdfStream.moveTo(center.x - radius, getY(center.y))
        pdfStream.curveTo(
            center.x - radius, getY(center.y + k * radius),
            center.x - k * radius, getY(center.y + radius),
            center.x, getY(center.y + radius)
        )
        pdfStream.curveTo(
            center.x + k * radius, getY(center.y + radius),
            center.x + radius, getY(center.y + k * radius),
            center.x + radius, getY(center.y)
        )
        pdfStream.curveTo(
            center.x + radius, getY(center.y - k * radius),
            center.x + k * radius, getY(center.y - radius),
            center.x, getY(center.y - radius)
        )
        pdfStream.curveTo(
            center.x - k * radius, getY(center.y - radius),
            center.x - radius, getY(center.y - k * radius),
            center.x - radius, getY(center.y)
        )
        pdfStream.fill()
        // Resets fill alpha to 1, matching drawFilledRect.
        if (alpha < 1f) {
            val extState = PDExtendedGraphicsState()
            extState.nonStrokingAlphaConstant = 1f
            pdfStream.setGraphicsStateParameters(extState)
        }
    }
}
