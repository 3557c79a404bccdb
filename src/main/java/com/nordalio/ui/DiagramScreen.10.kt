package com.nordalio.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.nordalio.database.DiagnosticEntity
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.ask_remove_diagnostic
import nordalio.composeapp.generated.resources.ask_stop_measure
import nordalio.composeapp.generated.resources.continue_measurement
import nordalio.composeapp.generated.resources.no
import nordalio.composeapp.generated.resources.stop_measurement
import nordalio.composeapp.generated.resources.yes

@Composable
fun RemoveDiagnosticDialog(viewModel: DiagnosticModel, data: DiagnosticEntity) {
    // Dismissing outside the buttons counts as "no", so the entry is removed only through the
    // confirm button.
    Dialog(onDismissRequest = { viewModel.cancelRemoveDiagnostic() }) {
        Text(
            text = stringResource(Res.string.ask_remove_diagnostic),
            modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.Bold
        )
        // Type and creation time tell the user which entry is about to be removed.
        Text(
            text = "${viewModel.getDiagnosticTypeText(data.type)} (${viewModel.formatDateTime(data.creation)})",
            modifier = Modifier.padding(8.dp)
        )
        OkCancel(
            dismiss = Res.string.no,
            onDismiss = { viewModel.cancelRemoveDiagnostic() },
            confirm = Res.string.yes,
            onConfirm = { viewModel.removeDiagnostic(data, true) }
        )
    }
}

/**
 * Asks for confirmation before a running measurement is ended.
 */
@Composable
fun AskStopMeasureDialog(viewModel: DiagnosticModel) {
    // Dismissing with back or a tap outside does the same as the continue button, so the
    // measurement stops only when stop is chosen.
    Dialog(onDismissRequest = { viewModel.setAskStopMeasure(false) }) {
        Text(
            text = stringResource(Res.string.ask_stop_measure),
            modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.Bold
        )
        OkCancel(
            dismiss = Res.string.continue_measurement,
            onDismiss = { viewModel.setAskStopMeasure(false) },
            confirm = Res.string.stop_measurement,
            onConfirm = { viewModel.onStopMeasure() }
        )
    }
}
