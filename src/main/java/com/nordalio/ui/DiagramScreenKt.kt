package com.nordalio.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.nordalio.database.DiagnosticEntity
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.DiagnosticStatus
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.end_measurement
import nordalio.composeapp.generated.resources.leave_measurement_screen
import nordalio.composeapp.generated.resources.load_collapse_button
import nordalio.composeapp.generated.resources.remove_diagnostic
import nordalio.composeapp.generated.resources.start
import nordalio.composeapp.generated.resources.type

// Row of action chips shown above the diagram: type/start buttons for a new chart,
// load and line chips, and the measurement or threshold controls.
@Composable
private fun FlowRowScope.DiagramScreenChips(
    state: State<DiagnosticStatus>,
    viewModel: DiagnosticModel,
) {
    val chart = state.value.chart
    val lines = chart.lines
    if (state.value.chart.isNew && !state.value.measureRunning) {
        ButtonChip(text = stringResource(Res.string.type), onClick = {
            viewModel.onShowTypeDialog()
        })
    }
    // Start is offered only after a type has been picked (type not 0), and only for a new chart
    // that is not being measured.
    if (state.value.chart.isNew && state.value.chart.diagnostic.type != 0 && !state.value.measureRunning) {
        ButtonChip(text = stringResource(Res.string.start), onClick = {
            viewModel.onStartClicked()
        })
    }

    chart.load?.let { load ->
        if (load.countDown.isNotEmpty()) {
            // The countdown chip appears only while countDown holds text. It triggers the same
            // onLoadClicked action as the load chip.
            LoadCountDownChip(viewModel = viewModel, load = load, onClick = {
                viewModel.onLoadClicked(load)
            })
        }
        LoadChip(viewModel = viewModel, load = load, onClick = {
            viewModel.onLoadClicked(load)
        })
    }
    lines.forEach { line ->
        LineChip(viewModel = viewModel, line = line, onClick = {
            viewModel.onLineChipClicked(line)
        })
    }
    if (state.value.measureRunning) {
        // While measuring, the end button appears only when a load exists and its currentValue is
        // 0. With no load the flag stays false, so the collapse button shows instead.
        var loadCollapse = false
        chart.load?.let { load ->
            loadCollapse = load.currentValue == 0
        }
        if (loadCollapse) {
            ButtonChip(
                text = stringResource(Res.string.end_measurement),
                onClick = { viewModel.onMeasureClicked() }
            )
        } else {
            ButtonChip(
                text = stringResource(Res.string.load_collapse_button),
                onClick = { viewModel.onLoadCollapeseClicked() }
            )
        }
    } else {
        // Threshold controls are shown only for a saved chart and only while no measurement runs.
        if (!state.value.chart.isNew) {
            ThresholdClip(viewModel)
        }
    }
}

@Composable
fun RemoveDiagnosticDialog(
    viewModel: DiagnosticModel,
    data: DiagnosticEntity
) {
    BaseDialog(
        title = Res.string.remove_diagnostic,
        onDismiss = {
            viewModel.cancelRemoveDiagnostic()
        },
        content = {
            RemoveDiagnosticDialogContent(viewModel = viewModel, data = data)
        }
    )
}

@Composable
fun AskStopMeasureDialog(
    viewModel: DiagnosticModel,
) {
    BaseDialog(
        title = Res.string.leave_measurement_screen,
        onDismiss = {
            viewModel.askStopMeasure = false
        },
        content = {
            AskStopMeasureDialogContent(viewModel = viewModel)
        }
    )

}
