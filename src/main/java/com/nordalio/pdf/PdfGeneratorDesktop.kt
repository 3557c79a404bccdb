/*
 * Renders template pages into a PDFBox document and opens the saved result in the desktop's
 * default viewer. Calls must run in order: initDocument, then startPage, drawing and finishPage
 * for each page, then output, which saves and closes the document. drawTextBox picks a Standard 14
 * font from the style and hands each line to drawAutoLineBreakText, which wraps recursively at
 * whitespace and draws or, with calcOnly, only measures.
 */
package com.nordalio.pdf

import androidx.compose.ui.geometry.Offset
import com.nordalio.ui.DiagramSettings
import java.awt.Desktop
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName

class PdfGeneratorDesktop(
    settings: DiagramSettings
): PdfGenerator(settings) {

    /**
     * Set by initDocument; while null, startPage adds no page and makes no draw context.
     */
    var pdfDocument: PDDocument? = null
    /**
     * Replaced at each startPage; while null, drawTextBox defers to the base class.
     */
    var drawContext: PdfBoxDrawContext? = null

    override suspend fun sharePdf(pdf: PdfFile) {
        // The PDF name is the temp file prefix; File.createTempFile throws if it is under three
        // characters.
        val tmpFile = File.createTempFile(pdf.name,".pdf")
        val outStream= FileOutputStream(tmpFile)
        try {
            outStream.write(pdf.data)
        } finally {
            outStream.close()
        }
        Desktop.getDesktop().open(tmpFile)
    }

    override fun initDocument() {
        super.initDocument()
        pdfDocument = PDDocument()
    }

    override fun getPdfDrawContext(): PdfBoxDrawContext? = drawContext

    override fun startPage(page: TemplatePage): PdfRect {
        val rect = super.startPage(page)

        // Size comes from the page, else the template document, else the fixed fallbacks, each
        // passed through targetUnit.
        val pageW = targetUnit(page.pageSize?.width ?:
                        templateDoc?.pageSize?.width ?: "595"
                    )
        val pageH = targetUnit(page.pageSize?.height ?:
                        templateDoc?.pageSize?.height ?: "842"
                    )

        val pdPage = PDPage(PDRectangle(pageW, pageH))
        pdPage.mediaBox = PDRectangle(0f, 0f, pageW, pageH)

        pdfDocument?.let { doc ->
            doc.addPage(pdPage)
            // Opened here and closed only by finishPage, so each startPage needs a finishPage
            // before the next page or output.
            val pageStream = PDPageContentStream(doc,pdPage)
            drawContext = PdfBoxDrawContext(doc, pageH, pageStream, settings)
        }

        return rect
    }

    override fun finishPage() {
        drawContext?.closeStream()
    }

    override fun output(name: String): PdfFile {
        val outStream = java.io.ByteArrayOutputStream()
        // Without initDocument nothing is saved and the PdfFile holds empty data.
        pdfDocument?.save(outStream)
        outStream.close()
        pdfDocument?.close()
        return PdfFile(name, outStream.toByteArray())
    }

    /**
     * Measures each growing prefix and, at the first overflow, returns the last whitespace index
     * if above 0, else the overflowing character's index; it returns the full length if all fits.
     * Example: "ab c" fits but "ab cd" does not, so 2 is returned. A result of 0 means not even
     * one character fits.
     */
    fun getAutoLineBreakIndex(
        context: PdfBoxDrawContext, text: String, width: Float, font: PDFont, targetFontSize: Float
    ): Int {
        val sbLine = StringBuilder()
        var lastSpaceIndex = -1
        for(i in text.indices) {
            val c = text[i]
            if(c.isWhitespace()) lastSpaceIndex = sbLine.length
            sbLine.append(c)
            val lineW = context.measureTextWidth(sbLine.toString(), font,targetFontSize)
            if(lineW>width) return if(lastSpaceIndex>0) lastSpaceIndex else sbLine.length-1
        }
        return sbLine.length
    }

    /**
     * Draws or measures text in rect and returns the size used; overflowing text is cut at
     * getAutoLineBreakIndex, the first part recursed on, then the rest placed below it.
     */
    fun drawAutoLineBreakText(
        context: PdfBoxDrawContext, text: String, style: TemplateStyle, rect: PdfRect, lineHeight: Float,
        calcOnly: Boolean, font: PDFont, targetFontSize: Float, color: java.awt.Color, lineBreak: Boolean): PdfSize {

        val lineW = context.measureTextWidth(text, font, targetFontSize)
        if (lineW>rect.width) {
            val breakIndex = if (lineBreak) getAutoLineBreakIndex(context,text,rect.width, font, targetFontSize) else 0
            // With no usable break, or with line breaking off, the whole text goes on one line at
            // rect.x, reported as rect.width wide.
            if (breakIndex>0) {
                val s1 = text.substring(0,breakIndex)
                val s1size = drawAutoLineBreakText(context,s1.trimEnd(),style,rect,lineHeight,calcOnly, font, targetFontSize,color,lineBreak)
                var rest = rect.copy(y=rect.y+s1size.height, height=rect.height-s1size.height)
                // Stops when under one line height remains, with 0.5 tolerance, dropping the rest
                // and reporting the full rect height. Example: height 20 and line height 12 leave
                // 8, so only the first part appears.
                if(rest.height-lineHeight < -0.5) return PdfSize(s1size.width,rect.height)
                val s2 = text.substring(breakIndex)
                val s2size = drawAutoLineBreakText(context,s2.trimStart(),style,rest,lineHeight,calcOnly, font, targetFontSize,color,lineBreak)
                return PdfSize(max(s1size.width,s2size.width),s1size.height+s2size.height)
            } else {
                if(!calcOnly) context.drawText(text,Offset(rect.x,rect.y),font,targetFontSize,color)
                return PdfSize(rect.width,lineHeight)
            }
        } else {
            if(!calcOnly) {
                // Compares halign with the enum strings; FILL, null or any other value keeps
                // rect.x.
                val x = with (style.halign) {
                    when(this) {
                        HAlign.RIGHT.value -> rect.x + rect.width - lineW
                        HAlign.CENTER.value -> rect.x + (rect.width - lineW) / 2
                        else -> rect.x
                    }
                }
                context.drawText(text,Offset(x,rect.y),font,targetFontSize,color)
            }
            return PdfSize(lineW, lineHeight)
        }
    }

    fun getStyleFont(style: TemplateStyle): PDFont {
        // Null parts become empty, so a null face with style "bold" gives Helvetica Bold; unlisted
        // keys give Helvetica.
        val fKey = (style.fontFace ?: "") + (style.fontStyle ?: "")
        val res = when (fKey) {
            "mono"             -> FontName.COURIER
            "monoitalic"       -> FontName.COURIER_OBLIQUE
            "monobold"         -> FontName.COURIER_BOLD
            "monobolditalic"   -> FontName.COURIER_BOLD_OBLIQUE

            "sans"             -> FontName.HELVETICA
            "sansitalic"       -> FontName.HELVETICA_OBLIQUE
            "sansbold"         -> FontName.HELVETICA_BOLD
            "sansbolditalic"   -> FontName.HELVETICA_BOLD_OBLIQUE

            "serif"            -> FontName.TIMES_ROMAN
            "serifitalic"      -> FontName.TIMES_ITALIC
            "serifbold"        -> FontName.TIMES_BOLD
            "serifbolditalic"  -> FontName.TIMES_BOLD_ITALIC

            "sansserif"        -> FontName.HELVETICA
            "sansserifitalic"  -> FontName.HELVETICA_OBLIQUE
            "sansserifbold"    -> FontName.HELVETICA_BOLD
            "sansserifbolditalic" -> FontName.HELVETICA_BOLD_OBLIQUE

            "bold"             -> FontName.HELVETICA_BOLD
            "bolditalic"       -> FontName.HELVETICA_BOLD_OBLIQUE
            "boldbold",
            "boldbolditalic"   -> FontName.HELVETICA_BOLD

            else -> FontName.HELVETICA
        }
        return PDType1Font(res)
    }

    override fun drawTextBox(
        calcOnly: Boolean, text: String, style: TemplateStyle, rect: PdfRect, lineBreak: Boolean): PdfSize {
        drawContext?.let {
            val font = getStyleFont(style)
            val targetFontSize = targetFontSize(style.fontSize)
            // Black when awtColor yields null.
            val color = (it.awtColor(color(style.color)) ?: java.awt.Color.BLACK)
            val lines = splitLines(text)
            var maxWidth = 0f
            var height = 0f
            val lineHeight = it.getLineHeight(font, targetFontSize)
            var localRect = rect
            // An empty line adds a line height without drawing or widening.
            lines.forEach { line ->
                if(line.isEmpty()) height += lineHeight
                else {
                    val pdfSize = drawAutoLineBreakText(it,line,style,localRect,lineHeight,
                        calcOnly, font, targetFontSize, color, lineBreak)
                    if(pdfSize.width>maxWidth) maxWidth=pdfSize.width
                    height += pdfSize.height
                }
                // Offsets are taken from the original rect, so the next line starts below all text
                // so far.
                localRect = localRect.copy(y=rect.y+height,height=rect.height-height)
                // This return leaves drawTextBox itself because forEach is inline; later lines are
                // skipped once under a line height remains.
                if(localRect.height - lineHeight < -0.1) return PdfSize(maxWidth,height)
            }
            return PdfSize(maxWidth,height)
        }
        // Reached only while no draw context exists.
        return super.drawTextBox(calcOnly, text, style, rect, lineBreak)
    }
}
