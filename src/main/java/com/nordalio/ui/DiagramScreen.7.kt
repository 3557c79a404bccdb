package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.ok
import nordalio.composeapp.generated.resources.unspecified

// Body of the load-value dialog: the number field with its row of suggested-value buttons,
// a button that clears the value to "--", and the OK/Cancel row.
@Composable
private fun LoadTypeDialogBody(viewModel: DiagnosticModel, loadEdit: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically) {
        NumberTextField(viewModel.loadUnitStringResource, loadEdit, { loadEditChanged(viewModel, it) }, { loadEditAction(it) },
            modifier = Modifier
                .padding(4.dp)
                .weight(0.3f))
        // One button per suggested value; tapping it writes that label straight into the edit
        // value, so each suggestion must be a string the edit accepts.
        viewModel.suggestLoadValues().forEach {
            Button(
                onClick = { viewModel.setLoadEditValue(it) },
                modifier = Modifier.padding(4.dp)
            ) {
                Text(it)
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically) {
        // The button is labelled with the localized "unspecified" text, but the value it stores is
        // the literal "--".
        Button(
            onClick = { viewModel.setLoadEditValue("--") },
            modifier = Modifier.padding(4.dp).weight(0.7f).fillMaxWidth(),
        ) { Text(stringResource(Res.string.unspecified)) }
    }
    // Cancel calls closeLoadDialog and OK calls applyLoadEdit; choosing a suggestion or "--" only
    // changes the edit value until OK is pressed.
    OkCancel(Res.string.close_dialog, onCancel = viewModel::closeLoadDialog, ok = Res.string.ok, onOk = viewModel::applyLoadEdit)
}
