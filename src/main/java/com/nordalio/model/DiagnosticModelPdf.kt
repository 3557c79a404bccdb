package com.nordalio.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.ImageBitmap
import com.nordalio.data.ActionData
import com.nordalio.data.ChartData
import com.nordalio.data.TemplateType
import com.nordalio.data.ThresholdType
import com.nordalio.database.AccountEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.TemplateEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.pdf.PdfGenerator
import com.nordalio.pdf.TemplateReader
import com.nordalio.pdf.rememberPdfGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.decodeToImageBitmap
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.pdf_report
import nordalio.composeapp.generated.resources.picture_as_pdf
import nordalio.composeapp.generated.resources.share

/**
 * The Diagram screen's menu entries for the PDF report: one with the built-in template, one per
 * PDF template stored for the account (listed by its name). The stored templates are read when
 * the menu first shows.
 */
@Composable
fun DiagnosticModel.getPdfActions(): List<ActionData> {
    val generator = rememberPdfGenerator(this)
    LaunchedEffect(Unit) { loadTemplates() }
    return listOf(ActionData(Res.string.pdf_report, icon = vectorResource(Res.drawable.picture_as_pdf),
        action = { createPdf(generator, null) })) +
        _state.value.templates.filter { it.type == TemplateType.PDF_TEMPLATE.value }.map { template ->
            ActionData(Res.string.pdf_report, template.name, vectorResource(Res.drawable.share),
                action = { createPdf(generator, template) })
        }
}

private suspend fun DiagnosticModel.loadTemplates() {
    try {
        _state.value = _state.value.copy(templates = repository.getTemplates(_state.value.login.accountid))
    } catch (e: Exception) {
        errorHandler(e)
    }
}

/**
 * Writes the report of the open diagnostic with the template (the built-in one when null) and
 * opens it.
 */
fun DiagnosticModel.createPdf(generator: PdfGenerator, template: TemplateEntity?) {
    launchCatching {
        val reader = TemplateReader()
        val doc = if (template == null) reader.buildDefaultTemplate() else reader.buildTemplate(template.content)
        val chart = _state.value.chart
        val name = "diagnostic_" + formatter.formatDateTimeForFilename(chart.diagnostic.creation) + "_"
        withContext(Dispatchers.IO) {
            generator.sharePdf(generator.generatePdf(this@createPdf, this@createPdf, chart, doc, name))
        }
    }
}

/**
 * An image stored for the account under the name, or null when there is none.
 */
suspend fun DiagnosticModel.loadImage(name: String): ImageBitmap? =
    repository.getTemplate(_state.value.login.accountid, name, TemplateType.IMAGE.value)?.content?.decodeToImageBitmap()

/**
 * Body mass index from height (mm) and weight (g); null when either is missing.
 */
fun DiagnosticModel.calculateBMI(person: PersonEntity): Float? {
    val height = person.height?.takeIf { it > 0 } ?: return null
    val weight = person.weight ?: return null
    val m = height / 1000f
    return weight / 1000f / (m * m)
}

val DiagnosticModel.currentPerson: PersonEntity?
    get() = _state.value.persons.current?.person

val DiagnosticModel.account: AccountEntity?
    get() = _state.value.account

val DiagnosticModel.chart: ChartData?
    get() = _state.value.chart

/**
 * First and last load step of the chart (pauses and the load collapse are no steps).
 */
fun DiagnosticModel.getFirstLoad(chart: ChartData): PointEntity? = chart.load?.values?.firstOrNull { it.value > 0 }

fun DiagnosticModel.getLastLoad(chart: ChartData): PointEntity? = chart.load?.values?.lastOrNull { it.value > 0 }

fun DiagnosticModel.getThreshold(chart: ChartData, type: ThresholdType): ThresholdEntity? =
    chart.thresholds.firstOrNull { it.type == type.value }

/**
 * The step of the diagnostic's load level; null when it has none.
 */
fun DiagnosticModel.getLoadStep(chart: ChartData): Int? = chart.diagnostic.stepload.takeIf { it > 0 }
