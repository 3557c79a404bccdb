package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.data.LoadData
import com.nordalio.model.DiagnosticModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadChip(viewModel: DiagnosticModel, load: LoadData, onClick: () -> Unit) {
    // The curve colour is stored as an Int and turned into a Color by the model.
    val color = viewModel.intToColor(load.curve.color)
    Chip(
        modifier = Modifier.padding(end = 2.dp),
        onClick = onClick,
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.background,
            contentColor = color
        ),
        content = {
            LoadChipContent(load = load, viewModel = viewModel, scope = this)
        }
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadCountDownChip(viewModel: DiagnosticModel, load: LoadData, onClick: () -> Unit) {
    val color = viewModel.intToColor(load.curve.color)
    // Colours are the inverse of LoadChip: the curve colour fills the chip and the text uses the
    // background colour.
    Chip(
        modifier = Modifier.padding(end = 2.dp),
        onClick = onClick,
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            backgroundColor = color,
            contentColor = MaterialTheme.colors.background
        ),
        content = {
            LoadCountDownChipContent(load = load, scope = this)
        }
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ButtonChip(text: String, onClick: () -> Unit) {
    Chip(
        modifier = Modifier.padding(end = 2.dp),
        onClick = onClick,
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, MaterialTheme.colors.primary),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary
        ),
        content = {
            ButtonChipContent(text = text, scope = this)
        }
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThresholdClip(viewModel: DiagnosticModel) {
    val status = viewModel.state.value
    val isThresholdExpanded = status.thresholdDropdownExpanded
    val isChartPositionAvailable = viewModel.hasValidChartPosition()
    // Remembered per viewModel so the same lambda is passed on every recomposition; a new one is
    // built only when the viewModel instance changes.
    val onExpandedChange = remember(viewModel) {
        { expanded: Boolean ->
            if (expanded) {
                viewModel.openThresholdDropdown()
            } else {
                viewModel.cancelThresholdDropdown()
            }
        }
    }

    // The open state is read from the model, not held here, so the menu opens or closes only after
    // the model's state changes; onExpandedChange just forwards the request.
    ExposedDropdownMenuBox(
        expanded = isThresholdExpanded,
        onExpandedChange = onExpandedChange
    ) {
        ThresholdClipContent(
            hasChartPosition = isChartPositionAvailable,
            viewModel = viewModel,
            expanded = isThresholdExpanded,
            scope = this
        )
    }
}
