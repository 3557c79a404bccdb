package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.model.DiagnosticModel

/**
 * Shared chip for dropdown/menu triggers.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ButtonChip(text: String, onClick: () -> Unit) {
    Chip(onClick = onClick) {
        Row(
            modifier = Modifier.padding(2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier.padding(horizontal = 2.dp),
                text = text,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * Threshold chip: with a chart position it opens a dropdown of threshold types to read the
 * current value into; without one it shows the ranges instead.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThresholdClip(
    viewModel: DiagnosticModel
) {
    // Both values are read once per composition, so the click lambda toggles against the snapshot
    // taken here.
    val hasChartPosition = viewModel.hasChartPosition
    val expanded = viewModel.thresholdDropdownExpanded

    // The requested expanded value is ignored, so this callback can only collapse the menu.
    // Opening happens only through the chip's click below.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { viewModel.expandThresholdDropdown(false) }
    ) {
        Chip(
            onClick = {
                if (hasChartPosition) {
                    viewModel.expandThresholdDropdown(!expanded)
                } else {
                    viewModel.onShowRanges()
                }
            },
            modifier = Modifier.padding(end = 2.dp),
            border = BorderStroke(ChipDefaults.OutlinedBorderSize, MaterialTheme.colors.primary),
            colors = ChipDefaults.chipColors(
                backgroundColor = MaterialTheme.colors.primary,
                contentColor = MaterialTheme.colors.onPrimary
            )
        ) {
            Text("Thresholds")
        }
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { viewModel.expandThresholdDropdown(false) }
        ) {
            // Threshold entries need a chart position to read from. The Ranges entry below is
            // offered either way.
            if (hasChartPosition) {
                viewModel.getThresholdTypesForDropdown().forEach { t ->
                    DropdownMenuItem(onClick = { viewModel.readCurrentToThreshold(t) }) {
                        // The label comes from the type's value, not from the type itself.
                        Text(viewModel.getThresholdTypeShortcutText(t.value))
                    }
                }
            }
            DropdownMenuItem(onClick = viewModel::onShowRanges) {
                Text("Ranges")
            }
        }
    }
}
