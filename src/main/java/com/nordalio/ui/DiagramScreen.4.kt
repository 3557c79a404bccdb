package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.disconnected

/**
 * Material's Chip is an experimental API, so each chip composable must opt in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LineChip(viewModel: DiagnosticModel, line: LineData, onClick: () -> Unit) {
    Chip(onClick = onClick) {

        Row(
            modifier = Modifier
                .padding(2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {

            // The curve title always comes first, so the status or value sits to its right.
            Text(
                text = line.curve.title,
                modifier = Modifier
                    .padding(horizontal = 2.dp),
                style = MaterialTheme.typography.body2
            )

            // A negative value means the line has no connected sensor
            if (line.currentValue <= -1) {
                // Shown in red in place of a reading, so a disconnected line never calls
                // getLineValue.
                Text(
                    text = stringResource(Res.string.disconnected),
                    modifier = Modifier
                        .padding(horizontal = 2.dp),
                    style = MaterialTheme.typography.body2,
                    color = Color.Red
                )
            } else {
                Text(
                    text = viewModel.getLineValue(line),
                    modifier = Modifier
                        .padding(horizontal = 2.dp),
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadChip(viewModel: DiagnosticModel, load: LoadData, onClick: () -> Unit) {
    Chip(onClick = onClick) {

        Row(
            modifier = Modifier
                .padding(2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Below -2 the load is disconnected; exactly -2 shows the sensor type instead of a value
            if (load.currentValue < -2) {
                // Below -2 neither getSensorTypeText nor getLoadValueText is called.
                Text(
                    text = stringResource(Res.string.disconnected),
                    modifier = Modifier
                        .padding(horizontal = 2.dp),
                    style = MaterialTheme.typography.body2,
                    color = Color.Red

                )
            } else {
                // Exactly -2 passes the check above, so it is caught here and shows the sensor
                // type instead of a reading; every value above -2 goes through getLoadValueText.
                val value = if (load.currentValue == -2)
                    viewModel.getSensorTypeText(load.curve.type)
                else
                    viewModel.getLoadValueText(load, true)

                Text(
                    text = value,
                    modifier = Modifier
                        .padding(horizontal = 2.dp),
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadCountDownChip(viewModel: DiagnosticModel, load: LoadData, onClick: () -> Unit) {
    Chip(onClick = onClick) {

        // The countdown text is shown as given, with no check of currentValue, so a disconnected
        // load still shows its countdown.
        Text(
            text = load.countDown,
            modifier = Modifier
                .padding(2.dp),
            style = MaterialTheme.typography.body2
        )
    }
}
