package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.data.DiagnosticType
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.DiagnosticStatus
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.ok

// Content of the diagnostic type dialog: radio chips for each type, chips for suggested
// load levels, and the OK and Cancel buttons.

@Composable
private fun TypeDialogContent(viewModel: DiagnosticModel) {
    val options = viewModel.diagnosticTypes
    // The dialog expects the state to hold a DiagnosticStatus; any other state makes this cast
    // throw.
    val edit = (viewModel.state.value as DiagnosticStatus).typeEdit
    // With no edit in progress only the buttons are drawn, and OK stays disabled.
    if (edit != null) {
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            for (option in options) {
                // Selection compares the stored type value, not the option object.
                val selected = edit.diagnosticType == option.value
                // Selected chips swap foreground and background so the chosen one appears filled.
                val fgC = if (selected) MaterialTheme.colors.background else MaterialTheme.colors.primary
                val bgC = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.background
                // Keyed by ordinal so each chip keeps its own click lambda across recompositions
                // instead of creating a new one each time.
                Chip(
                    onClick = remember(viewModel, option.ordinal) {
                            { viewModel.setEditDiagnosticType(option) }
                    },
                    modifier = Modifier.padding(4.dp),
                    border = BorderStroke(ChipDefaults.OutlinedBorderSize, fgC),
                    colors = ChipDefaults.chipColors(
                        backgroundColor = bgC, contentColor = fgC
                    )
                ) {
                    val text = viewModel.getDiagnosticTypeText(option.value)
                    val icon = viewModel.getDiagnosticTypeImageResource(option.value)
                    if (icon != null) {
                        Icon(
                            imageVector = vectorResource(icon),
                            contentDescription = text,
                            modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                        )
                    }
                    Text(text = text, color = fgC, style = MaterialTheme.typography.body1.merge())
                }
            }
        }

        // Load levels are suggested per type, so they are shown only once a defined type is
        // picked.
        if (edit.diagnosticType != DiagnosticType.UNDEFINED.value) {
            Divider(
                modifier = Modifier.fillMaxWidth().padding(2.dp),
                color = MaterialTheme.colors.primary
            )
            val loads = viewModel.suggestLoadLevels(edit.diagnosticType)
            FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                for (load in loads) {
                    // Matched by id, so an equal level from another list still shows as selected;
                    // a null level selects none.
                    val selected = load.id == edit.loadLevel?.id
                    val fgC = if (selected) MaterialTheme.colors.background else MaterialTheme.colors.primary
                    val bgC = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.background
                    Chip(
                        onClick = remember(viewModel, load) {
                            { viewModel.setTypeEditLoad(load) }
                        },
                        modifier = Modifier.padding(4.dp),
                        border = BorderStroke(ChipDefaults.OutlinedBorderSize, fgC),
                        colors = ChipDefaults.chipColors(
                            backgroundColor = bgC, contentColor = fgC
                        )
                    ) {
                        Text(text = load.name, color = fgC, style = MaterialTheme.typography.body2.merge())
                    }
                }
            }
        }
    }
    // Kept outside the edit check so Cancel is always available; OK needs an edit, a defined type
    // and a load level.
    OkCancel(
        Res.string.close_dialog,
        onCancel = remember (viewModel) { viewModel::cancelTypeEdit },
        okText = Res.string.ok,
        enableConfirm = edit != null
                && edit.diagnosticType != DiagnosticType.UNDEFINED.value && edit.loadLevel != null,
        onConfirm = remember (viewModel) { viewModel::confirmTypeEdit }
    )
}
