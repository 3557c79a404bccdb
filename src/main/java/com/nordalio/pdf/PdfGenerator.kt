/*
 * Lays out a template document and renders it page by page, with each page made of a header, a
 * footer and nested rows, columns, text, images and diagrams. The base class draws nothing and
 * produces empty output: drawing, text measurement and file output come from overridable hooks.
 * generatePdf stores the model, logger, chart and template in fields, prepares the formatter's
 * locale and preloads every named image into the images map. It then runs each page through
 * startPage, renderPage and finishPage before output. Layout takes two passes:
 * calculateElementSize measures an element (memoized in sizeCache), then renderElement draws it in
 * the rectangle its parent row or column assigned. Text first passes through replacePlaceholders,
 * which resolves {{...}} tokens from the current person, account and chart.
 */
package com.nordalio.pdf

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.intl.Locale
import com.nordalio.platform
import com.nordalio.data.ChartData
import com.nordalio.data.SensorType
import com.nordalio.data.ThresholdType
import com.nordalio.database.PersonEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.Formatter
import com.nordalio.model.FormatterIso
import com.nordalio.model.Logger
import com.nordalio.model.account
import com.nordalio.model.calculateBMI
import com.nordalio.model.chart
import com.nordalio.model.currentLoadType
import com.nordalio.model.currentPerson
import com.nordalio.model.getFirstLoad
import com.nordalio.model.getLastLoad
import com.nordalio.model.getLoadStep
import com.nordalio.model.getThreshold
import com.nordalio.model.loadImage
import com.nordalio.ui.DiagramSettings
import com.nordalio.ui.DrawContext
import com.nordalio.ui.DrawLineStroke
import java.io.IOException
import kotlin.math.max
import kotlin.math.min

/**
 * All per-run state lives in the mutable fields below, and generatePdf overwrites them at the
 * start of every run, so two runs on one instance share them.
 */
open class PdfGenerator(val settings: DiagramSettings) {
    var viewModel: DiagnosticModel? = null
    var logger: Logger? = null
    var chart: ChartData? = null
    var templateDoc: TemplateDoc? = null
    /**
     * Used for any tag other than row and col when no template style id matches; its margin "5"
     * has no unit suffix, so targetUnit reads it as 5 target units on every side.
     */
    var defaultStyle = TemplateStyle(id = "", margin = TemplateMargin(all = "5"))
    /**
     * Rows without a matching style span their full parent width because width resolves against
     * the parent width.
     */
    var defaultRowStyle = TemplateStyle(id = "row", width = "100%")
    var defaultColStyle = TemplateStyle(id = "col")
    /**
     * Filled by loadImages before any layout happens; getImage only reads it, so an image that
     * failed to load is measured as a placeholder square and rendered as nothing.
     */
    val images = mutableMapOf<String, ImageBitmap>()
    var formatter: Formatter = FormatterIso()

    /**
     * Incremented in startPage and read by the {{pagenumber}} placeholder, so text shows the
     * number of the page being laid out.
     */
    var pageNumber = 0
    var totalPages = 0

    /**
     * Fallback for fontSize when a style gives no size.
     */
    var defaultFontSize = 12f

    /**
     * Hook for platform subclasses; the base answer is always true.
     */
    open fun mayCloseMenuBeforeSharing(): Boolean {
        return true
    }

    /**
     * The order matters: the fields are set before loadImages, because loadImages reads
     * templateDoc for the document header and footer and loadImage asks viewModel for the bitmaps.
     */
    open suspend fun generatePdf(
        model: DiagnosticModel,
        log: Logger,
        currentChart: ChartData,
        template: TemplateDoc,
        name: String
    ): PdfFile {
        this.viewModel = model
        this.logger = log
        this.chart = currentChart
        this.templateDoc = template
        this.formatter = model.createFormatter()
        // A locale written as "de_DE" becomes the tag "de-DE"; a template without a locale passes
        // null to initFormatter.
        val locale = template.locale?.let {
            Locale(it.replace("_", "-"))
        }
        this.formatter.initFormatter(localeToSet = locale)
        // The cache is keyed by element, so entries left from an earlier template or page size
        // must not be reused.
        sizeCache.clear()
        loadImages(template)
        return generateInternal(name, template)
    }

    /**
     * The document-level header and footer are read from the templateDoc field rather than from
     * the parameter, so this relies on generatePdf having stored the template first. Every page's
     * own header, footer and content are then walked too.
     */
    suspend fun loadImages(template: TemplateDoc) {
        templateDoc?.header?.let { loadImages(it) }
        templateDoc?.footer?.let { loadImages(it) }
        for (page in template.pages) {
            page.header?.let { loadImages(it) }
            page.footer?.let { loadImages(it) }
            loadImages(page.content)
        }
    }

    suspend fun loadImages(content: List<TemplateElement>) {
        for (element in content) {
            loadImages(element)
        }
    }

    /**
     * Walks the element tree depth first and loads only image tags that carry a value. A name that
     * is already in the map is skipped, so repeated logos load once; a failed load stores nothing
     * and is tried again at the next occurrence.
     */
    suspend fun loadImages(element: TemplateElement) {
        val value = element.value
        if (element.tag == Tags.IMAGE.value && value != null && !images.containsKey(value)) {
            val image = loadImage(value)
            image?.let { images[value] = image }
        }
        element.content?.let { loadImages(it) }
    }

    /**
     * initDocument resets the page counters before the first startPage. The cache is cleared after
     * the last page so no measurements survive into the next run.
     */
    open suspend fun generateInternal(name: String, template: TemplateDoc): PdfFile {
        logger?.log("generate pdf")
        initDocument()
        for (page in template.pages) {
            logger?.log("start page in pdf")
            val rect = startPage(page)
            renderPage(page, rect)
            finishPage()
        }
        sizeCache.clear()
        return output(name)
    }

    /**
     * In the base class every drawing call checks this context and skips itself, so only a
     * subclass that returns a context produces visible output.
     */
    open fun getPdfDrawContext(): DrawContext? {
        return null
    }

    /**
     * An empty name and the name "mfd" always give the settings logo. "logo" asks the model first
     * and falls back to the settings logo. Any other name comes only from the model, and is null
     * when no model is set.
     */
    suspend fun loadImage(name: String): ImageBitmap? {
        if (name.isEmpty()) {
            return settings.defaultLogo
        }
        if (name == "mfd") {
            return settings.defaultLogo
        }
        if (name == "logo") {
            return viewModel?.loadImage(name)
                ?: settings.defaultLogo
        }
        return viewModel?.loadImage(name)
    }

    fun getImage(name: String?): ImageBitmap? {
        name ?: return null
        return images[name]
    }

    /**
     * Subtracts the margins without clamping, so margins wider than the rect give a negative
     * width. For example, x 0 and width 100 with left 10 and right 15 give x 10 and width 75.
     */
    fun getInner(rect: PdfRect, margin: PdfMargin): PdfRect {
        return PdfRect(
            rect.x + margin.left,
            rect.y + margin.top,
            rect.width - margin.left - margin.right,
            rect.height - margin.top - margin.bottom
        )
    }

    /**
     * Reverse of getInner for sizes: adds the margins back, so width 75 with margins 10 and 15
     * becomes 100.
     */
    fun getOuter(size: PdfSize, margin: PdfMargin): PdfSize {
        return PdfSize(
            size.width + margin.left + margin.right,
            size.height + margin.top + margin.bottom
        )
    }

    /**
     * A page's own header or footer overrides the document one. The header takes its measured
     * height at the top, and the content area shrinks below it. The footer is placed against the
     * full page rect at its bottom edge and shrinks the content height. With height 800, a header
     * of 50 and a footer of 30, the content runs from y+50 with height 720 and the footer starts
     * at y+770.
     */
    fun renderPage(page: TemplatePage, rect: PdfRect) {
        // Only when the page has a bordercolor is a 1-unit outline drawn around the inner page
        // rectangle.
        val bcolor = color(page.bordercolor)
        bcolor?.let {
            getPdfDrawContext()?.let {
                it.drawRect(
                    Offset(rect.x, rect.y),
                    Size(rect.width, rect.height),
                    DrawLineStroke(1f, bcolor)
                )
            }
        }
        var rp = rect
        val header = page.header ?: templateDoc?.header
        header?.let {
            val size = calculateElementSize(header, rect, rect)
            val hr = rp.copy(height = size.height)
            renderElement(header, hr, rect)
            rp = rp.copy(
                y = rect.y + size.height,
                height = rect.height - size.height
            )
        }
        val footer = page.footer ?: templateDoc?.footer
        footer?.let {
            // The footer is measured against the area left after the header but positioned against
            // the whole page rect.
            val size = calculateElementSize(footer, rp, rect)
            val fr = rect.copy(
                y = rect.y + rect.height - size.height,
                height = size.height
            )
            renderElement(footer, fr, rect)
            rp = rp.copy(
                height = rp.height - size.height,
            )
        }
        // Page content behaves like a column styled with defaultColStyle.
        renderColumn(rp, defaultColStyle, page.content)
    }

    /**
     * Stacks the children vertically. The width is the widest child and the height is the sum of
     * the child heights. Measuring stops at the first child that gets no room, or after the
     * running height passes rect.height. The last child's full height is still added, so the
     * result can exceed the rect; calculateElementSize clamps it to the parent.
     */
    fun calculateColumnSize(rect: PdfRect, style: TemplateStyle, content: List<TemplateElement>): PdfSize {
        var xMax = 0f
        var y = 0f
        for (element in content) {
            val re = PdfRect(rect.x, rect.y + y, rect.width, rect.height - y)
            val size = calculateElementSize(element, re, rect)
            // Each child is offered only the height still free below the children before it.
            val height = min(size.height, rect.height - y)
            if (height <= 0) {
                break
            }
            y += size.height
            if (size.width > xMax) {
                xMax = size.width
            }
            if (y > rect.height) {
                break
            }
        }
        return PdfSize(xMax, y)
    }

    /**
     * Same stacking pass as calculateColumnSize, but it records each child's rect. Each child is
     * aligned on its own across the column width (alignHorizontal, default FILL, which stretches
     * to full width). The whole stack is then shifted vertically as a group (shiftVertical,
     * default TOP).
     */
    fun renderColumn(rect: PdfRect, style: TemplateStyle, content: List<TemplateElement>) {
        var y = 0f
        val positions = ArrayList<PdfRect>()
        for (element in content) {
            val re = PdfRect(rect.x, rect.y + y, rect.width, rect.height - y)
            val size = calculateElementSize(element, re, rect)
            val height = min(size.height, rect.height - y)
            if (height <= 0) {
                break
            }
            // The visible height is clipped to the space left, while y still advances by the full
            // measured height.
            val r = PdfRect(rect.x, y + rect.y, size.width, height)
            positions += r
            y += size.height
            if (y > rect.height) {
                break
            }
        }
        val halign = style.halign ?: HAlign.FILL.value
        var aligned = alignHorizontal(halign, positions, rect.width)
        val valign = style.valign ?: VAlign.TOP.value
        aligned = shiftVertical(valign, aligned, rect.height)
        var p = 0
        content.forEach { element ->
            if (p >= aligned.size) return@forEach
            val r = aligned[p++]
            renderElement(element, r, rect)
        }
    }

    /**
     * Lays the children out left to right, each clipped to the width still free. The reported
     * width is always the full rect width and the height is the tallest child. Under FILL the
     * widths change, so every child is measured again at its stretched width, because wrapped text
     * can get shorter or taller.
     */
    fun calculateRowSize(rect: PdfRect, style: TemplateStyle, content: List<TemplateElement>): PdfSize {
        var maxHeight = 0f
        var x = 0f
        val positions = ArrayList<PdfRect>()
        for (element in content) {
            val re = PdfRect(rect.x + x, rect.y, rect.width - x, rect.height)
            val size = calculateElementSize(element, re, rect)
            val width = min(size.width, rect.width - x)
            if (width < 0) {
                break
            }
            val r = PdfRect(rect.x + x, rect.y, width, size.height)
            positions += r
            x += width
            if (size.height > maxHeight) {
                maxHeight = size.height
            }
            if (x >= rect.width) {
                break
            }
        }
        val halign = style.halign ?: HAlign.FILL.value
        if (halign == HAlign.FILL.value) {
            // fill sets width, recalculate height
            val aligned = shiftHorizontal(halign, positions, rect.width)
            maxHeight = 0f
            var p = 0
            content.forEach { element ->
                val r = aligned.getOrNull(p++)
                if (r == null)
                    return@forEach
                val size = calculateElementSize(element, r, rect)
                if (size.height > maxHeight) {
                    maxHeight = size.height
                }
            }
        }
        return PdfSize(rect.width, maxHeight)
    }

    /**
     * Same placement pass as calculateRowSize, except x advances by each child's unclipped width.
     * The default valign FILL gives every child the full row height, then the group is shifted or
     * stretched horizontally as a whole.
     */
    fun renderRow(rect: PdfRect, style: TemplateStyle, content: List<TemplateElement>) {
        var x = 0f
        val positions = ArrayList<PdfRect>()
        for (element in content) {
            val re = PdfRect(rect.x + x, rect.y, rect.width - x, rect.height)
            val size = calculateElementSize(element, re, rect)
            val width = min(size.width, rect.width - x)
            if (width < 0) {
                break
            }
            val r = PdfRect(rect.x + x, rect.y, width, size.height)
            positions += r
            x += size.width
            if (x >= rect.width) {
                break
            }
        }
        // Vertical alignment is per child inside the row height; horizontal alignment treats all
        // children as one group.
        val valign = style.valign ?: VAlign.FILL.value
        var aligned = alignVertical(valign, positions, rect.height)
        val halign = style.halign ?: HAlign.FILL.value
        aligned = shiftHorizontal(halign, aligned, rect.width)
        var p = 0
        content.forEach { element ->
            val r = aligned.getOrNull(p++)
            if (r == null)
                return@forEach
            renderElement(element, r, rect)
        }
    }

    /**
     * Aligns each rect on its own within the given height, offset from its own y, which in a row
     * equals the row top. TOP returns the list unchanged, and any unknown value returns an empty
     * list, so nothing is drawn. For CENTER with height 40, a 10-high rect moves down by 15.
     */
    fun alignVertical(valign: String, positions: List<PdfRect>, height: Float): List<PdfRect> {
        if (valign == VAlign.TOP.value) {
            return positions
        }
        val aligned = ArrayList<PdfRect>()
        if (valign == VAlign.FILL.value) {
            positions.forEach { aligned += it.copy(height = height) }
        } else if (valign == VAlign.BOTTOM.value) {
            positions.forEach { aligned += it.copy(y = it.y + height - it.height) }
        } else if (valign == VAlign.CENTER.value) {
            positions.forEach { aligned += it.copy(y = it.y + (height - it.height) / 2) }
        }
        return aligned
    }

    /**
     * Moves or stretches the rects as one group by the free width, diff = width minus the summed
     * widths; a negative diff moves them left. FILL spreads diff equally and chains the x
     * positions so the rects stay touching. RIGHT and CENTER add diff or diff/2 to every x: three
     * rects totalling 60 in width 100 all move right by 40 for RIGHT. An unknown value yields an
     * empty list.
     */
    fun shiftHorizontal(halign: String, positions: List<PdfRect>, width: Float): List<PdfRect> {
        if (halign == HAlign.LEFT.value) {
            return positions
        }
        if (positions.isEmpty()) {
            return positions
        }
        var w = 0f
        positions.forEach {
            w += it.width
        }
        val diff = width - w
        if (diff == 0f) {
            return positions
        }
        val aligned = ArrayList<PdfRect>()
        if (halign == HAlign.FILL.value) {
            val spacers = positions.size
            val share = diff / spacers
            // rest is whatever float rounding leaves after equal shares; it goes to the first rect
            // only, because it is reset to zero after the first iteration.
            var rest = diff - share * spacers
            var last: PdfRect? = null
            positions.forEach {
                var sh = it.copy(width = it.width + share + rest)
                last?.let { prev ->
                    sh = sh.copy(x = prev.x + prev.width)
                }
                aligned += sh
                rest = 0f
                last = sh
            }
        } else if (halign == HAlign.RIGHT.value) {
            positions.forEach { aligned += it.copy(x = it.x + diff) }
        } else if (halign == HAlign.CENTER.value) {
            positions.forEach { aligned += it.copy(x = it.x + diff / 2) }
        }
        return aligned
    }

    /**
     * Aligns each column child on its own within the column width. FILL sets every width to the
     * full width, and RIGHT puts a 30-wide child in a 100-wide column at x+70. LEFT returns the
     * input as it is.
     */
    fun alignHorizontal(halign: String, positions: List<PdfRect>, width: Float): List<PdfRect> {
        if (halign == HAlign.LEFT.value) {
            return positions
        }
        val aligned = ArrayList<PdfRect>()
        if (halign == HAlign.FILL.value) {
            positions.forEach { aligned += it.copy(width = width) }
        } else if (halign == HAlign.RIGHT.value) {
            positions.forEach { aligned += it.copy(x = it.x + width - it.width) }
        } else if (halign == HAlign.CENTER.value) {
            positions.forEach { aligned += it.copy(x = it.x + (width - it.width) / 2) }
        }
        return aligned
    }

    /**
     * Vertical counterpart of shiftHorizontal, used by columns. The stack moves by the free
     * height, so children totalling 150 in a 200-high column move down 50 for BOTTOM and 25 for
     * CENTER. FILL grows each child by an equal share and chains the y positions.
     */
    fun shiftVertical(valign: String, positions: List<PdfRect>, height: Float): List<PdfRect> {
        if (valign == VAlign.TOP.value) {
            return positions
        }
        var h = 0f
        positions.forEach {
            h += it.height
        }
        val diff = height - h
        if (diff == 0f) {
            return positions
        }
        val aligned = ArrayList<PdfRect>()
        if (valign == VAlign.FILL.value) {
            val share = diff / positions.size
            var rest = diff - share * positions.size
            var last: PdfRect? = null
            positions.forEach {
                var sh = it.copy(height = it.height + share + rest)
                last?.let { prev ->
                    sh = sh.copy(y = prev.y + prev.height)
                }
                aligned += sh
                rest = 0f
                last = sh
            }
        } else if (valign == VAlign.BOTTOM.value) {
            positions.forEach { aligned += it.copy(y = it.y + diff) }
        } else if (valign == VAlign.CENTER.value) {
            positions.forEach { aligned += it.copy(y = it.y + diff / 2) }
        }
        return aligned
    }

    /**
     * Keyed by TemplateElement through its equals and hashCode. An entry is reused only when the
     * element is offered the same inner size again, which happens because rows and columns measure
     * their children more than once.
     */
    val sizeCache = mutableMapOf<TemplateElement, CacheEntry>()

    /**
     * max is the inner size left after margin and padding; result is the content size measured
     * there, before padding is added back.
     */
    data class CacheEntry(val max: PdfSize, val result: PdfSize)

    /**
     * The first template style whose id equals the name wins. Because calculateElementSize passes
     * the tag when an element has no style, a template style with id "row" or "col" overrides the
     * built-in defaults for all such elements.
     */
    fun getStyle(name: String, tag: String): TemplateStyle {
        templateDoc?.styles?.forEach { s ->
            if (s.id == name) {
                return s
            }
        }
        return if (tag == "col")
            defaultColStyle
        else if (tag == "row")
            defaultRowStyle
        else defaultStyle
    }

    /**
     * Copies the text and swaps every {{name}} for replacePlaceholder(name): "Page {{pagenumber}}"
     * on page 3 becomes "Page 3". An unknown name becomes an empty string. A "{{" without a
     * closing "}}" ends the loop with done at that "{{", so the remainder is copied verbatim.
     */
    fun replacePlaceholders(text: String): String {
        val result = StringBuilder()
        var index = text.indexOf("{{", 0)
        var done = 0
        while (index >= 0) {
            val s = text.substring(done, index)
            result.append(s)
            done = index
            val end = text.indexOf("}}", index + 2)
            if (end < 0) {
                break
            }
            done = end + 2
            val p = text.substring(index + 2, end)
            val r = replacePlaceholder(p)
            result.append(r)
            index = text.indexOf("{{", done)
        }
        if (done < text.length) {
            val s = text.substring(done)
            result.append(s)
        }
        return result.toString()
    }

    /**
     * Only pagenumber comes from this generator's own state; all other names go through the prefix
     * dispatch below.
     */
    fun replacePlaceholder(placeholder: String): String {
        if (placeholder == "pagenumber") {
            return pageNumber.toString()
        }
        return replacePlaceholder(placeholder, settings)
    }


    /**
     * Returns an empty string when there is no model or calculateBMI gives null.
     */
    fun getBMIText(person: PersonEntity): String {
        val bmi = viewModel?.calculateBMI(person)
        bmi ?: return ""
        return platform.formatAmount(bmi, 0, 1)
    }

    /**
     * Each substring length equals its prefix length, so "person.fullname" passes "fullname" on.
     * Names without a known prefix give an empty string.
     */
    fun replacePlaceholder(placeholder: String, settings: DiagramSettings): String {
        if (placeholder.startsWith("person.")) {
            return replacePersonPlaceholder(placeholder.substring(7), settings)
        }
        if (placeholder.startsWith("account.")) {
            return replaceAccountPlaceholder(placeholder.substring(8))
        }
        if (placeholder.startsWith("diagnostic.")) {
            return replaceDiagnosticPlaceholder(placeholder.substring(11), settings)
        }
        return ""
    }

    /**
     * Without a current person every key gives an empty string, and so does any key not listed.
     */
    fun replacePersonPlaceholder(placeholder: String, settings: DiagramSettings): String {
        val person = viewModel?.currentPerson ?: return ""
        return when (placeholder) {
            "fullname" -> formatter.formatPersonName(person)
            "bmi" -> getBMIText(person)
            "height" -> formatter.formatPersonHeight(person.height)
            "height_with_unit" -> formatter.getCachedPersonHeightText(person.height)
            "height_unit" -> formatter.getCachedPersonHeightUnit()
            "weight" -> formatter.formatPersonWeight(person.weight)
            "weight_with_unit" -> formatter.getCachedPersonWeightText(person.weight)
            "weight_unit" -> formatter.getCachedPersonWeightUnit()
            "gender" -> formatter.getCachedGenderText(person.gender)
            "dob" -> formatter.formatDate(person.dob)
            "firstname" -> person.firstname
            "surname" -> person.surname
            else -> ""
        }
    }

    /**
     * The trailing elvis turns a null account field into an empty string.
     */
    fun replaceAccountPlaceholder(placeholder: String): String {
        val account = viewModel?.account ?: return ""
        return when (placeholder) {
            "name" -> account.name
            "address" -> account.address
            "email" -> account.email
            "phone" -> account.phone
            "homepage" -> account.homepage
            else -> ""
        } ?: ""
    }

    /**
     * Each prefix is stripped together with the underscore that follows it: "th_min_load" passes
     * "load", "th_ian_begin_pace" passes "pace" and "firstload_with_unit" passes "_with_unit". The
     * load prefixes keep their underscore because replaceLoadPlaceholder matches suffixes that
     * start with one. Each threshold prefix is mapped to the ThresholdType named in its branch.
     * Everything else must match one of the keys below exactly.
     */
    fun replaceDiagnosticPlaceholder(placeholder: String, settings: DiagramSettings): String {
        val chart = viewModel?.chart ?: return ""
        if (placeholder.startsWith("firstload")) {
            return replaceLoadPlaceholder(placeholder.substring(9), viewModel?.getFirstLoad(chart))
        }
        if (placeholder.startsWith("lastload")) {
            return replaceLoadPlaceholder(placeholder.substring(8), viewModel?.getLastLoad(chart))
        }
        if (placeholder.startsWith("th_min")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(7),
                viewModel?.getThreshold(chart, ThresholdType.Begin)
            )
        }
        if (placeholder.startsWith("th_reg")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(7),
                viewModel?.getThreshold(chart, ThresholdType.RegenerativeRangeEnd)
            )
        }
        if (placeholder.startsWith("th_gla")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(7),
                viewModel?.getThreshold(chart, ThresholdType.BasicEnduranceStep)
            )
        }
        if (placeholder.startsWith("th_ian_begin")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(13),
                viewModel?.getThreshold(chart, ThresholdType.IndividualAnaerobicBegin)
            )
        }
        if (placeholder.startsWith("th_ians")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(8),
                viewModel?.getThreshold(chart, ThresholdType.IndividualAnaerobicThreshold)
            )
        }
        if (placeholder.startsWith("th_ian_end")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(11),
                viewModel?.getThreshold(chart, ThresholdType.IndividualAnaerobicEnd)
            )
        }
        if (placeholder.startsWith("th_max")) {
            return replaceThresholdPlaceholder(
                placeholder.substring(7),
                viewModel?.getThreshold(chart, ThresholdType.DevelopmentEnd)
            )
        }
        // The duration formatters receive 600 as the second argument. For pause_with_unit it is
        // 600 only when the pause is above 10 * 60, otherwise 10.
        return when (placeholder) {
            "datetime" -> formatter.formatDateTime(chart.diagnostic.creation)
            "date" -> formatter.formatDate(chart.diagnostic.creation)
            "time" -> formatter.formatTime(chart.diagnostic.creation)
            "type" -> formatter.getCachedDiagnosticTypeText(chart.diagnostic.type)
            "profile_name" -> chart.diagnostic.loadlevelname ?: ""
            "interval" -> formatter.formatDuration(chart.diagnostic.interval, 600)
            "interval_with_unit" -> formatter.getCachedDurationText(chart.diagnostic.interval, 600)
            "interval_text" -> formatter.getCachedIntervalText(chart.diagnostic.interval, chart.diagnostic.pause)
            "increment_text" -> {
                // A missing load step counts as 0 here, while the loadstep keys below give an
                // empty string instead.
                val loadStep = viewModel?.getLoadStep(chart)
                formatter.getCachedIncrementText(
                    viewModel?.currentLoadType ?: SensorType.Unknown.value,
                    loadStep ?: 0,
                    chart.diagnostic.interval,
                    chart.diagnostic.pause
                )
            }

            "pause" -> formatter.formatDuration(chart.diagnostic.pause, 600)
            "pause_with_unit" -> formatter.getCachedDurationText(
                chart.diagnostic.pause,
                if (chart.diagnostic.pause > 10 * 60) 600 else 10
            )

            "duration" -> formatter.formatDuration(chart.duration, chart.durationUnit)
            "duration_with_unit" -> formatter.getCachedDurationText(chart.duration, chart.durationUnit)
            "loadstep" -> {
                val loadStep = viewModel?.getLoadStep(chart)
                loadStep?.let {
                    formatter.formatSensorValue(
                        viewModel?.currentLoadType ?: SensorType.Unknown.value,
                        loadStep,
                        forceFraction = false
                    )
                } ?: ""
            }

            "loadstep_with_unit" -> {
                val loadStep = viewModel?.getLoadStep(chart)
                loadStep?.let {
                    formatter.getCachedSensorValueText(
                        viewModel?.currentLoadType ?: SensorType.Unknown.value,
                        loadStep,
                        forceFraction = true
                    )
                } ?: ""
            }

            "load_unit" -> formatter.getCachedSensorValueUnit(viewModel?.currentLoadType ?: SensorType.Unknown.value)
            "load_unitname" -> formatter.getCachedSensorTypeName(
                viewModel?.currentLoadType ?: SensorType.Unknown.value
            )

            "pace_unit" -> formatter.getCachedPaceUnit()
            else -> ""
        }
    }

    /**
     * Receives the text after firstload or lastload. An empty suffix is the bare value, and
     * "_unit", "_with_unit" and "_with_extra" select the other forms. A missing point gives an
     * empty string.
     */
    fun replaceLoadPlaceholder(placeholder: String, point: PointEntity?): String {
        point ?: return ""
        return when (placeholder) {
            "_unit" -> formatter.getCachedSensorValueUnit(viewModel?.currentLoadType ?: SensorType.Unknown.value)
            "" -> formatter.formatSensorValue(
                viewModel?.currentLoadType ?: SensorType.Unknown.value,
                point.value,
                forceFraction = true
            )

            "_with_unit" -> formatter.getCachedSensorValueText(
                viewModel?.currentLoadType ?: SensorType.Unknown.value,
                point.value,
                forceFraction = true
            )

            "_with_extra" -> formatter.getCachedSensorValueTextWithExtra(
                viewModel?.currentLoadType ?: SensorType.Unknown.value,
                point.value,
                forceFraction = true
            )

            else -> ""
        }
    }

    /**
     * Both pace keys format the threshold's loadvalue, not a separate field.
     */
    fun replaceThresholdPlaceholder(placeholder: String, threshold: ThresholdEntity?): String {
        threshold ?: return ""
        return when (placeholder) {
            "load" -> formatter.formatSensorValue(
                viewModel?.currentLoadType ?: SensorType.Unknown.value,
                threshold.loadvalue,
                forceFraction = true
            )

            "load_with_unit" -> formatter.getCachedSensorValueText(
                viewModel?.currentLoadType ?: SensorType.Unknown.value,
                threshold.loadvalue,
                forceFraction = true
            )

            "load_with_extra" -> formatter.getCachedSensorValueTextWithExtra(
                viewModel?.currentLoadType ?: SensorType.Unknown.value,
                threshold.loadvalue,
                forceFraction = true
            )

            "heartrate" -> formatter.formatHeartRate(threshold.heartrate)
            "heartrate_with_unit" -> formatter.getCachedHeartRateText(threshold.heartrate)
            "pace" -> formatter.formatPace(threshold.loadvalue, false)
            "pace_with_unit" -> formatter.getCachedPaceText(threshold.loadvalue, false)
            else -> ""
        }
    }

    /**
     * Returns the element's outer size, margin included and clamped to the parent. The margin
     * resolves against parentRect. A width or height fixed by the style also resolves against the
     * parent, and a value of 0 means unset. When both are fixed, the content is never measured.
     * Otherwise the fixed side replaces that side of the inner rect, and the content is measured
     * inside the padding. Padding is then added back, the fixed sides are imposed again and the
     * margin is added. Example: parent 200 wide, margin 5, width "50%", content 40 high: the size
     * is 100 x 40 and the outer size 110 x 50.
     */
    fun calculateElementSize(element: TemplateElement, rect: PdfRect, parentRect: PdfRect): PdfSize {
        val styleName: String = element.style ?: element.tag
        val style = getStyle(styleName, element.tag)

        val margin = targetMargin(style.margin, parentRect)
        var rm = getInner(rect, margin)
        val width = width(style.width, parentRect.width)
        val height = height(style.height, parentRect.height)
        val size: PdfSize
        if (!(width > 0 && height > 0)) {
            if (width > 0) {
                rm = rm.copy(width = width)
            }
            if (height > 0) {
                rm = rm.copy(height = height)
            }
            val padding = targetMargin(style.padding, rm)
            rm = getInner(rm, padding)
            val givenSize = PdfSize(rm.width, rm.height)
            val cached = sizeCache[element]
            val result: PdfSize
            // Reuse is valid only for the same available inner size; any other size measures again
            // and replaces the entry.
            if (cached != null && givenSize == cached.max) {
                result = cached.result
            } else {
                if (element.tag == Tags.COLUMN.value) {
                    result = calculateColumnSize(rm, style, element.content ?: emptyList())
                } else if (element.tag == Tags.ROW.value) {
                    result = calculateRowSize(rm, style, element.content ?: emptyList())
                } else if (element.tag == Tags.PARAGRAPH.value) {
                    result = calculateParagraphSize(element, style, rm)
                } else if (element.tag == Tags.HEADING.value) {
                    result = calculateHeadingSize(element, style, rm)
                } else if (element.tag == Tags.TEXT.value) {
                    result = calculateTextSize(element, style, rm)
                } else if (element.tag == Tags.IMAGE.value) {
                    result = calculateImageSize(element, style, rm)
                } else if (element.tag == Tags.DIAGRAM.value) {
                    result = calculateDiagramSize(element, style, rm)
                } else {
                    // Unknown tags take their size only from the style's fixed width and height,
                    // each 0 when unset.
                    result = PdfSize(width, height)
                }
            }
            var paddedSize = result
            // The entry stores the content size before padding so that a cache hit can take the
            // same padding path.
            sizeCache[element] = CacheEntry(givenSize, paddedSize)
            paddedSize = getOuter(paddedSize, padding)
            if (width > 0) {
                paddedSize = paddedSize.copy(width = width)
            }
            if (height > 0) {
                paddedSize = paddedSize.copy(height = height)
            }
            size = paddedSize
        } else {
            size = PdfSize(width, height)
        }
        var outerSize = size
        outerSize = getOuter(outerSize, margin)

        // Clamping keeps oversized content from pushing later siblings out of the parent.
        if (outerSize.width > parentRect.width) {
            outerSize = outerSize.copy(width = parentRect.width)
        }
        if (outerSize.height > parentRect.height) {
            outerSize = outerSize.copy(height = parentRect.height)
        }
        return outerSize
    }

    /**
     * Background fills the area inside the margin, padding included. The border is drawn after the
     * content so it lies on top. Percent margins are relative to parentRect, as in
     * calculateElementSize.
     */
    fun renderElement(element: TemplateElement, rect: PdfRect, parentRect: PdfRect) {
        // The rect must be the outer rect the parent laid out, margin included, because the margin
        // is subtracted again here exactly as in measurement. Tags outside the list below draw
        // only background and border.
        val styleName: String = element.style ?: element.tag
        val style = getStyle(styleName, element.tag)

        val margin = targetMargin(style.margin, parentRect)
        val rm = getInner(rect, margin)
        renderBackground(style, rm)
        // Padding is resolved against the area inside the margin, matching calculateElementSize.
        val padding = targetMargin(style.padding, rm)
        val ri = getInner(rm, padding)
        if (element.tag == Tags.COLUMN.value) {
            renderColumn(ri, style, element.content ?: emptyList())
        } else if (element.tag == Tags.ROW.value) {
            renderRow(ri, style, element.content ?: emptyList())
        } else if (element.tag == Tags.PARAGRAPH.value) {
            renderParagraph(element, style, ri)
        } else if (element.tag == Tags.HEADING.value) {
            renderHeading(element, style, ri)
        } else if (element.tag == Tags.TEXT.value) {
            renderText(element, style, ri)
        } else if (element.tag == Tags.IMAGE.value) {
            renderImage(element, style, ri)
        } else if (element.tag == Tags.DIAGRAM.value) {
            renderDiagram(element, style, ri)
        }
        renderBorder(style, rm)
    }

    /**
     * Reserves a square based on the width when one is available, otherwise on the height; a rect
     * that has neither is returned as it is.
     */
    open fun calculateDiagramSize(element: TemplateElement, style: TemplateStyle, rect: PdfRect): PdfSize {
        if (rect.width > 0) {
            return PdfSize(rect.width, rect.width)
        }
        if (rect.height > 0) {
            return PdfSize(rect.height, rect.height)
        }
        return PdfSize(rect.width, rect.height)
    }

    open fun renderDiagram(element: TemplateElement, style: TemplateStyle, rect: PdfRect) {
        val c = getPdfDrawContext()
        val model = viewModel
        val currentChart = chart
        if (c != null && model != null && currentChart != null) {
            // The value "load" picks the load diagram; any other value, including null, gives true
            // for the first flag.
            val timeDiagram = element.value != "load"
            try {
                c.drawDiagram(
                    timeDiagram, model, currentChart, formatter, Offset(rect.x, rect.y), Size(rect.width, rect.height),
                    2.0f, true, false, true
                )
            }
            catch (e: Exception) {

            }
        }
    }

    /**
     * Paragraphs, plain text and headings all go through the same placeholder and text-box path
     * with line breaks on; a null value measures as zero and draws nothing.
     */
    open fun calculateParagraphSize(element: TemplateElement, style: TemplateStyle, rect: PdfRect): PdfSize {
        val value = element.value
        if (value != null) {
            return calculateTextSize(value, style, rect, true)
        }
        return PdfSize(0f, 0f)
    }

    open fun renderParagraph(element: TemplateElement, style: TemplateStyle, rect: PdfRect) {
        val value = element.value
        if (value != null) {
            renderText(value, style, rect, true)
        }
    }

    open fun calculateTextSize(element: TemplateElement, style: TemplateStyle, rect: PdfRect): PdfSize {
        val value = element.value
        if (value != null) {
            return calculateTextSize(value, style, rect, true)
        }
        return PdfSize(0f, 0f)
    }


    open fun renderText(element: TemplateElement, style: TemplateStyle, rect: PdfRect) {
        val value = element.value
        if (value != null) {
            renderText(value, style, rect, true)
        }
    }

    open fun calculateHeadingSize(element: TemplateElement, style: TemplateStyle, rect: PdfRect): PdfSize {
        val value = element.value
        if (value != null) {
            return calculateTextSize(value, style, rect, true)
        }
        return PdfSize(0f, 0f)
    }

    open fun renderHeading(element: TemplateElement, style: TemplateStyle, rect: PdfRect) {
        val value = element.value
        if (value != null) {
            renderText(value, style, rect, true)
        }
    }


    /**
     * factor is the width-to-height ratio, with max guarding against a zero-height bitmap. A 400 x
     * 200 image gets factor 2, so width 100 gives 100 x 50 and, without a width, height 30 gives
     * 60 x 30. With neither, the pixel size is converted by pixelToTarget. A missing image
     * reserves a square, or nothing.
     */
    open fun calculateImageSize(element: TemplateElement, style: TemplateStyle, rect: PdfRect): PdfSize {
        val image = getImage(element.value)
        if (image != null) {
            val factor = image.width.toFloat() / max(image.height, 1)
            if (rect.width > 0) {
                return PdfSize(rect.width, rect.width / factor)
            } else if (rect.height > 0) {
                return PdfSize(rect.height * factor, rect.height)
            } else {
                return PdfSize(pixelToTarget(image.width), pixelToTarget(image.height))
            }
        }
        if (rect.width > 0) {
            return PdfSize(rect.width, rect.width)
        } else if (rect.height > 0) {
            return PdfSize(rect.height, rect.height)
        } else {
            return PdfSize(0f, 0f)
        }
    }

    /**
     * Fits the image inside the rect and keeps its aspect ratio. If it is too short, valign picks
     * top or bottom and defaults to center. If it is too tall, it is scaled to the height and
     * halign places it. FILL on the relevant axis stretches it to the whole rect. Example: rect
     * 100 x 80 with factor 2 gives height 50, and BOTTOM puts it at y+30.
     */
    open fun renderImage(element: TemplateElement, style: TemplateStyle, rect: PdfRect) {
        val image = getImage(element.value)
        if (image != null) {
            val factor = image.width.toFloat() / max(image.height, 1)
            val calcHeight = rect.width / factor
            val ri: PdfRect
            if (calcHeight < rect.height) {
                val valign = style.valign
                ri = when (valign) {
                    VAlign.TOP.value -> rect.copy(height = calcHeight)
                    VAlign.BOTTOM.value -> rect.copy(y = rect.y + rect.height - calcHeight, height = calcHeight)
                    VAlign.FILL.value -> rect
                    else -> rect.copy(y = rect.y + (rect.height - calcHeight) / 2, height = calcHeight)
                }
            } else if (calcHeight > rect.height) {
                val calcWidth = rect.height * factor
                val halign = style.halign
                ri = when (halign) {
                    HAlign.LEFT.value -> rect.copy(width = calcWidth)
                    HAlign.RIGHT.value -> rect.copy(x = rect.x + rect.width - calcWidth, width = calcWidth)
                    HAlign.FILL.value -> rect
                    else -> rect.copy(x = rect.x + (rect.width - calcWidth) / 2, width = calcWidth)
                }
            } else {
                ri = rect
            }
            renderBitmap(image, style, ri)
        }
    }

    /**
     * Placeholders are replaced before measuring, so the measured size matches the text that
     * renderText will draw.
     */
    open fun calculateTextSize(text: String, style: TemplateStyle, rect: PdfRect, lineBreak: Boolean): PdfSize {
        val t = replacePlaceholders(text)
        return drawTextBox(true, t, style, rect, lineBreak)
    }

    open fun renderText(text: String, style: TemplateStyle, rect: PdfRect, lineBreak: Boolean) {
        val t = replacePlaceholders(text)
        drawTextBox(false, t, style, rect, lineBreak)
    }

    open fun renderBitmap(image: ImageBitmap, style: TemplateStyle, rect: PdfRect) {
        val c = getPdfDrawContext()
        if (c != null) {
            c.drawBitmap(image, Offset(rect.x, rect.y), Size(rect.width, rect.height))
        }
    }

    /**
     * With calcOnly true it only measures, otherwise it draws into rect. The base version draws
     * nothing and reports zero, so text takes no space until a subclass implements it.
     */
    open fun drawTextBox(
        calcOnly: Boolean,
        text: String,
        style: TemplateStyle,
        rect: PdfRect,
        lineBreak: Boolean
    ): PdfSize {
        return PdfSize(0f, 0f)
    }

    /**
     * Splits only on "\n", so a "\r" before it stays in the line, and an empty text yields one
     * empty line.
     */
    fun splitLines(text: String): List<String> {
        return text.split("\n")
    }

    /**
     * Nothing is filled when the style has no bgcolor.
     */
    open fun renderBackground(style: TemplateStyle, rect: PdfRect) {
        val c = getPdfDrawContext()
        if (c != null) {
            val color = color(style.bgcolor)
            if (color != null) {
                c.drawFilledRect(Offset(rect.x, rect.y), Size(rect.width, rect.height), color)
            }
        }
    }

    /**
     * With a border object each side is drawn separately. Its width comes from that side, then
     * from all, then "0", and a side of width 0 is skipped. Its colour comes from that side, then
     * all, then bordercolor, then black. Without a border object but with a bordercolor, a plain
     * 1-unit outline is drawn.
     */
    open fun renderBorder(style: TemplateStyle, rect: PdfRect) {
        val c = getPdfDrawContext()
        if (c != null) {
            val bcolor = color(style.bordercolor)
            val border = style.border
            if (border != null) {
                val top = border.top
                val twidth = top?.width ?: border.all?.width ?: "0"
                val tw = lineWidth(twidth)
                if (tw > 0) {
                    val tcolor = color(top?.color ?: border.all?.color) ?: bcolor ?: Color.Black
                    c.drawLine(
                        Offset(rect.x, rect.y),
                        Offset(rect.x + rect.width, rect.y),
                        DrawLineStroke(tw, tcolor)
                    )
                }
                val left = border.left
                val lwidth = left?.width ?: border.all?.width ?: "0"
                val lw = lineWidth(lwidth)
                if (lw > 0) {
                    val lcolor = color(left?.color ?: border.all?.color) ?: bcolor ?: Color.Black
                    c.drawLine(
                        Offset(rect.x, rect.y),
                        Offset(rect.x, rect.y + rect.height),
                        DrawLineStroke(lw, lcolor)
                    )
                }

                val right = border.right
                val rwidth = right?.width ?: border.all?.width ?: "0"
                val rw = lineWidth(rwidth)
                if (rw > 0) {
                    val rcolor = color(right?.color ?: border.all?.color) ?: bcolor ?: Color.Black
                    c.drawLine(
                        Offset(rect.x + rect.width, rect.y),
                        Offset(rect.x + rect.width, rect.y + rect.height),
                        DrawLineStroke(rw, rcolor)
                    )
                }

                val bottom = border.bottom
                val bwidth = bottom?.width ?: border.all?.width ?: "0"
                val bw = lineWidth(bwidth)
                if (bw > 0) {
                    val bottomColor = color(bottom?.color ?: border.all?.color) ?: bcolor ?: Color.Black
                    c.drawLine(
                        Offset(rect.x, rect.y + rect.height),
                        Offset(rect.x + rect.width, rect.y + rect.height),
                        DrawLineStroke(bw, bottomColor)
                    )
                }
            } else if (bcolor != null) {
                c.drawRect(
                    Offset(rect.x, rect.y),
                    Size(rect.width, rect.height),
                    DrawLineStroke(1f, bcolor)
                )
            }
        }
    }

    /**
     * hexToLong requires the experimental stdlib opt-in.
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun color(color: String?): Color? {
        if (!color.isNullOrEmpty()) {
            // Hex values are parsed after "0x". A value of at most six digits gets full alpha in
            // the top ARGB byte, so "0x336699" becomes 0xFF336699, while eight digits keep their
            // own alpha.
            if (color.startsWith("0x")) {
                val s = color.substring(2)
                var l = s.hexToLong()
                if (s.length <= 6) l = l or 0xFF000000
                return Color(l)
            }
            // Decimal strings must be whole numbers, and toLong throws on anything else. A value
            // whose alpha byte is zero is made opaque, so "255" becomes 0xFF0000FF.
            var l = color.toLong()
            if (l and 0xFF000000L == 0L) l = l or 0xFF000000L
            return Color(l)
        }
        return null
    }

    /**
     * A percentage is taken of baseHeight and an absolute value goes through targetUnit; both are
     * capped at baseHeight. With base 300, "50%" gives 150 and "150%" gives 300. Null or empty
     * gives 0, which callers read as unset, and a non-numeric value throws.
     */
    fun height(height: String?, baseHeight: Float): Float {
        if (!height.isNullOrEmpty()) {
            if (height.endsWith("%")) {
                val s = height.substring(0, height.length - 1)
                val f = s.toFloat()
                return min((f / 100.0 * baseHeight).toFloat(), baseHeight)
            }
            return min(targetUnit(height), baseHeight)
        }
        return 0f
    }

    /**
     * Same rules as height, applied to widths: with base 200, "25%" gives 50 and "20mm" gives
     * about 56.7.
     */
    fun width(width: String?, baseWidth: Float): Float {
        if (!width.isNullOrEmpty()) {
            if (width.endsWith("%")) {
                val s = width.substring(0, width.length - 1)
                val f = s.toFloat()
                return min((f / 100.0 * baseWidth).toFloat(), baseWidth)
            }
            return min(targetUnit(width), baseWidth)
        }
        return 0f
    }

    /**
     * Border widths are plain numbers without unit suffixes; null or empty means a 1-unit line.
     */
    fun lineWidth(width: String?): Float {
        if (!width.isNullOrEmpty()) {
            return width.toFloat()
        }
        return 1f
    }

    /**
     * A side value overrides all. Left and right resolve against the base width, and top and
     * bottom against the base height. With all "10%" on a 200 x 100 base, that gives 20, 10, 20,
     * 10. A null margin gives zero on every side.
     */
    fun targetMargin(margin: TemplateMargin?, base: PdfRect): PdfMargin {
        val all = margin?.all
        val left = margin?.left ?: all
        val targetLeft = width(left, base.width)
        val top = margin?.top ?: all
        val targetTop = height(top, base.height)
        val right = margin?.right ?: all
        val targetRight = width(right, base.width)
        val bottom = margin?.bottom ?: all
        val targetBottom = height(bottom, base.height)
        return PdfMargin(targetLeft, targetTop, targetRight, targetBottom)
    }

    /**
     * Values end in "mm" or an inch mark, or are taken as plain target units: "25.4mm" and "1\""
     * both give 72.
     */
    fun targetUnit(value: String): Float {
        if (value.endsWith("mm")) {
            val s = value.substring(0, value.length - 2)
            return mmToTarget(s.toFloat())
        }
        if (value.endsWith("\"")) {
            val s = value.substring(0, value.length - 1)
            return inchToTarget(s.toFloat())
        }
        return value.toFloat()
    }

    /**
     * A null size means defaultFontSize; a value that is not a number throws.
     */
    fun fontSize(value: String?): Float {
        if (value == null) {
            return defaultFontSize
        }
        return value.toFloat()
    }

    fun targetFontSize(value: String?): Float {
        return targetFontSize(fontSize(value))
    }

    /**
     * The base version scales by 1.1, so 12 becomes 13.2; subclasses may override it.
     */
    open fun targetFontSize(fontSize: Float): Float {
        return fontSize * 1.1f
    }

    fun mmToTarget(mm: Float): Float {
        return (mm / 25.4 * 72).toFloat()
    }

    fun inchToTarget(inch: Float): Float {
        return inch * 72
    }

    /**
     * The base version maps one pixel to one target unit.
     */
    open fun pixelToTarget(pixel: Int): Float {
        return pixel.toFloat()
    }

    open fun initDocument() {
        pageNumber = 0
        totalPages = 0
    }

    /**
     * Page size and margin come from the page, then from the template, then from the built-in size
     * strings, all parsed by targetUnit. Percentage margins refer to the full page. The returned
     * rect is the area inside the margin, in page coordinates with the origin at the top left.
     */
    open fun startPage(page: TemplatePage): PdfRect {
        pageNumber++
        totalPages++
        val width = page.pageSize?.width ?: templateDoc?.pageSize?.width ?: "595"
        val pageWidth = targetUnit(width)
        val height = page.pageSize?.height ?: templateDoc?.pageSize?.height ?: "842"
        val pageHeight = targetUnit(height)
        val rect = PdfRect(0f, 0f, pageWidth, pageHeight)
        val margin = page.margin ?: templateDoc?.margin
        val pageMargin = targetMargin(margin, rect)
        return PdfRect(
            pageMargin.left,
            pageMargin.top,
            rect.width - pageMargin.left - pageMargin.right,
            rect.height - pageMargin.top - pageMargin.bottom
        )
    }

    /**
     * No work is needed after a page in the base class.
     */
    open fun finishPage() {
    }

    /**
     * The base class produces a file with the given name and no bytes.
     */
    open fun output(name: String): PdfFile {
        return PdfFile(name, byteArrayOf())
    }

    /**
     * The body has no suspension point, which the suppression covers. The throws declaration lets
     * overriding implementations report IO failures to Java callers.
     */
    @Suppress("RedundantSuspendModifier")
    @Throws(IOException::class)
    open suspend fun sharePdf(pdf: PdfFile) {
    }
}
