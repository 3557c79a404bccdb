/*
 * Writes a PDF report of a stored rowing diagnostic and reads it back with PDFBox. The page count
 * must equal the default template's. The text must hold the person's name, the threshold's heart
 * rate and texts from the formatter. The state is set directly as the person and chart screens
 * would set it, createPdf runs on the UI thread, and the wait ends on the message shown after
 * writing. The newest file with the diagnostic's prefix in the temp folder is then read.
 */
package com.nordalio.pdf

import androidx.compose.ui.graphics.Color
import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.LoadData
import com.nordalio.data.PersonListData
import com.nordalio.data.PersonWithDiagnostics
import com.nordalio.data.SensorKind
import com.nordalio.data.SensorType
import com.nordalio.data.ThresholdType
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.model.createModel
import com.nordalio.model.createPdf
import com.nordalio.model.onUi
import com.nordalio.model.storePerson
import com.nordalio.model.waitFor
import com.nordalio.ui.DiagramSettings
import java.io.File
import kotlinx.coroutines.runBlocking
import nordalio.composeapp.generated.resources.Res
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.jetbrains.compose.resources.decodeToImageBitmap
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class PdfTest {
    @Test
    fun reportOfStoredChartHasTemplatePagesWithNameAndThreshold() {
        // No desktop to open the file: the report is written to the temp folder and the error shown.
        System.setProperty("java.awt.headless", "true")
        val model = createModel()
        runBlocking {
            val credentials = model.getCredentials()
            val person = model.storePerson("Anna", "Berg")
            // A manual load of 100 at time 0 and 125 at 1800.
            val load = LoadData(
                CurveEntity(kind = SensorKind.MANUALLY.value, type = SensorType.GeneralPower.value, isload = true, color = 0, title = "", sensor = ""),
                values = listOf(PointEntity(time = 0, value = 100), PointEntity(time = 1800, value = 125))
            )
            // The threshold is at time 1200 with load 125 and heart rate 163. The 163 is searched
            // for in the report text below.
            val saved = model.repository.saveDiagnostic(
                ChartData(DiagnosticEntity(personid = person.id, type = DiagnosticType.ROWING.value, creation = 1_700_000_000), load = load,
                    thresholds = listOf(ThresholdEntity("", ThresholdType.IndividualAnaerobicThreshold.value, 1200, 125, 163))),
                false, credentials
            )
            // The person and the diagnostic as their screens open them.
            model._state.value = model._state.value.copy(
                message = null, persons = PersonListData(current = PersonWithDiagnostics(person)),
                chart = model.repository.loadChart(saved.diagnostic.id)
            )
        }
        val settings = DiagramSettings(Color.White, defaultLogo = runBlocking { Res.readBytes("drawable/logo.png") }.decodeToImageBitmap())
        onUi { model.createPdf(PdfGeneratorDesktop(settings), null) }
        // Waits up to 20 s instead of the default 10 s.
        waitFor(20_000) { model.state.value.message != null }

        // The file name prefix holds the formatter's date and time of the creation stamp.
        val prefix = "diagnostic_" + model.formatter.formatDateTimeForFilename(1_700_000_000) + "_"
        // maxBy on lastModified picks this run's report when earlier runs left files with the same
        // prefix.
        val file = File(System.getProperty("java.io.tmpdir")).listFiles { f -> f.name.startsWith(prefix) }!!.maxBy { it.lastModified() }
        Loader.loadPDF(file).use { pdf ->
            assertEquals(TemplateReader().buildDefaultTemplate().pages.size, pdf.numberOfPages)
            val text = PDFTextStripper().getText(pdf)
            assertTrue("Anna Berg" in text, text)
            assertTrue("163" in text, text)
            // The sport and the name of the load, from the formatter's cached texts.
            val words = text.replace(Regex("\\s+"), " ")
            assertTrue("Rowing" in words && "einer Power von" in words, text)
        }
        file.delete()
    }
}
