/*
 * Supplies composables with a desktop PDF generator; remember keeps the first instance, built with
 * first-composition settings.
 */
package com.nordalio.pdf

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.getDiagramSettings

@Composable
fun rememberPdfGenerator(viewModel: DiagnosticModel): PdfGenerator {
    val settings = viewModel.getDiagramSettings()
    return remember { PdfGeneratorDesktop(settings) }
}
