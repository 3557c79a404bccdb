package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordalio.data.LineData
import com.nordalio.model.DiagnosticModel

@Composable
fun DiagramScreen(viewModel: DiagnosticModel) {

    val state = viewModel.state
    val posLineColor = Color(72, 0, 255)

    // Dialogs come after the Column inside this Box, so they draw on top of the chart and chips.
    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                DiagramScreenChips(state = state, viewModel = viewModel)

            }
            Chart(viewModel = viewModel, posLineColor = posLineColor)

        }
        when {
            state.value.askStopMeasure -> AskStopMeasureDialog(viewModel = viewModel)

            state.value.typeEdit != null -> TypeDialog(viewModel = viewModel)

            // The non-null check just above is what makes the `!!` below hold.
            state.value.loadEdit != null -> LoadTypeDialog(
                viewModel = viewModel,
                loadEdit = state.value.loadEdit!!
            )

            state.value.lineValueEdit != null -> LineValueEditDialog(
                viewModel = viewModel,
                data = state.value.lineValueEdit!!
            )

            state.value.persons.diagnosticToRemove != null -> RemoveDiagnosticDialog(
                viewModel = viewModel,
                data = state.value.persons.diagnosticToRemove!!
            )
        }
    }
}


@Composable
fun LineChip(viewModel: DiagnosticModel, line: LineData, onClick: () -> Unit) {

    val color = viewModel.intToColor(line.curve.color)
    // Border and text take the line's own color over the theme background, so each chip matches
    // its curve.
    Chip(
        onClick = onClick,
        modifier = Modifier.padding(end = 2.dp),
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.background,
            contentColor = color
        )
    ) {
        LineChipContent(line, viewModel)

    }
}
