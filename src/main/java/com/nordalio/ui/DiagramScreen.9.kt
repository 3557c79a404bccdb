package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.data.LineValueEditData
import com.nordalio.model.DiagnosticModel
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.ok
import nordalio.composeapp.generated.resources.time

// Content of the line value edit dialog: the message, the time and value fields, and the
// cancel and confirm buttons.

@Composable
private fun LineValueEditDialogContent(data: LineValueEditData, viewModel: DiagnosticModel) {
    // Message
    MessageText(
        message = data.message,
        modifier = Modifier.padding(vertical = 4.dp)
    )

    // Time and value inputs side by side
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The field shows data.time and hands each edit to the model, so typed text appears only
        // once the model updates data. Done does nothing, so OK is the only way to confirm. Equal
        // weights give both fields the same width.
        NumberTextField(
            valueRes = Res.string.time,
            value = data.time,
            onChange = { text -> viewModel.setManuallyInputTime(text) },
            onDone = {},
            modifier = Modifier
                .padding(4.dp)
                .weight(0.3f),
            keyboardType = KeyboardType.Decimal
        )

        // The label is the unit for the edited line's curve type, so it changes with the sensor
        // behind the line.
        NumberTextField(
            valueRes = viewModel.formatter.getSensorValueUnitResource(data.lineData.curve.type),
            value = data.value,
            onChange = { text -> viewModel.setManuallyInputValue(text) },
            onDone = {},
            modifier = Modifier
                .padding(4.dp)
                .weight(0.3f)
        )
    }

    // Confirming needs both a time and a value
    val enabled = data.time.isNotEmpty() && data.value.isNotEmpty()
    // Closing and confirming are both left to the model.
    OkCancel(
        labelCancel = Res.string.close_dialog,
        onCancel = viewModel::cancelLineValueEdit,
        labelOk = Res.string.ok,
        enabled = enabled,
        onConfirm = viewModel::confirmLineValueEdit
    )
}
