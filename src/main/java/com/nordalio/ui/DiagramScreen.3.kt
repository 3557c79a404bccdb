package com.nordalio.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.rememberTextMeasurer

import com.nordalio.data.LineValueEditData
import com.nordalio.model.DiagnosticModel

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.input_value
import nordalio.composeapp.generated.resources.type_selection

@Composable
fun Chart(
    viewModel: DiagnosticModel,
    posLineColor: Color
)
{
    val chart = viewModel.state.value.chart
    val measureRunning = viewModel.state.value.measureRunning

    // Data and time are drawn only while a measurement runs or while the chart is new, so a
    // finished chart shows only the frame.
    val canvasOnline = measureRunning || chart.isNew()

    val textMeasurer = rememberTextMeasurer()
    val background = MaterialTheme.colors.background

    var diagramSettings = viewModel.getDiagramSettings(false)

    viewModel.formatter.InitCache()

    // Tapping or dragging moves the chart position to the touched x coordinate
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .pointerInput(Unit) {
              // Keyed on Unit, so the tap detector is not restarted on recomposition and keeps the
              // viewModel of the first composition.
              detectTapGestures(onTap = {
                            viewModel.setChartPosition ( it.x )
                        }
                    )
                }
                .pointerInput(Unit) {
                    // Each drag event moves the position, so the marker follows the finger instead
                    // of jumping only at the end.
                    detectDragGestures { change, _ ->
                        viewModel.setChartPosition ( change.position.x )
                    }
                }
        ) {
        // Draw order sets what lies on top: later calls paint over earlier ones.
        drawInfo(diagramSettings, textMeasurer, posLineColor, viewModel::selectIdx)
        drawLegend(diagramSettings, textMeasurer, background, viewModel::legendClicked)
        drawChart(diagramSettings, textMeasurer, background, viewModel::set2Fields, viewModel::setTimeInterval, viewModel::editLoad, viewModel::chooseLine, viewModel::setBorderLine)
        if (measureRunning || canvasOnline) {
            // Data is drawn after the chart frame so the curves stay visible above it.
            drawData(diagramSettings, textMeasurer, background, chart)
            drawTime(diagramSettings, textMeasurer, background, viewModel::togglePause)
        }
    }
}

@Composable
fun LoadTypeDialog(viewModel: DiagnosticModel, loadEdit: String) {
    val loadType = viewModel.loadTypeStringResource

    // Dismissing the dialog cancels the load edit.
    BaseDialog ( loadType, viewModel::cancelLoadEdit ,
        @Composable { LoadTypeDialogContent (viewModel, loadEdit)} )
}

@Composable
fun TypeDialog(viewModel: DiagnosticModel) {
    BaseDialog (
        Res.string.type_selection, viewModel::cancelTypeEdit ,
        @Composable { TypeDialogContent (viewModel)})
}

@Composable
fun LineValueEditDialog(viewModel: DiagnosticModel, data : LineValueEditData) {
    BaseDialog (
        Res.string.input_value, viewModel::cancelManuallyInput,
        @Composable { LineValueEditDialogContent (data, viewModel) }
    )
}
