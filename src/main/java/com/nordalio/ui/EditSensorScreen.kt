/*
 * Renders a sensor-editing screen from DiagnosticModel's state and sends every user action back to
 * that model, keeping no state of its own. While a sensor is being edited, its name and color
 * inputs feed the model's setters, and the save button calls saveEditSensor. While a sensor is
 * queued for removal, RemoveSensorDialog confirms the removal or cancels it through the model.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.kborowy.colorpicker.KolorPicker
import com.nordalio.data.SensorKind
import com.nordalio.database.SensorEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel

import org.jetbrains.compose.resources.stringResource

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.ask_remove_sensor
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.name
import nordalio.composeapp.generated.resources.ok
import nordalio.composeapp.generated.resources.remove_sensor
import nordalio.composeapp.generated.resources.save
import nordalio.composeapp.generated.resources.test_account_simulated_smo2

@Composable
fun EditSensorScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    ScreenVerticalScrollable {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            // The simulator notice and the name and color inputs exist only while editSensor is
            // non-null.
            state.value.editSensor?.let { sensor ->
                if (sensor.kind == SensorKind.SIMULATOR.value) {
                    Text(stringResource(Res.string.test_account_simulated_smo2),
                        style = MaterialTheme.typography.body2,
                        color = MaterialTheme.colors.primaryVariant)
                }

                FlowRow(Modifier.fillMaxWidth().padding(8.dp)) {
                    InputTextField(
                        Res.string.name,
                        sensor.title,
                        { newValue -> viewModel.setEditSensorName(newValue) },
                        modifier = Modifier.padding(6.dp)
                    )
                    // The stored int color is converted by intToColor only for the initial value,
                    // and each picker change goes to setEditSensorColor.
                    KolorPicker(
                        onColorChanged = { newValue -> viewModel.setEditSensorColor(newValue) },
                        modifier = Modifier.width(300.dp).height(150.dp),
                        initialColor = viewModel.intToColor(sensor.color)
                    )
                }
            }
            // Save sits outside the editSensor block, so it is shown even when no sensor is
            // loaded.
            ClickButton(Res.string.save, viewModel::saveEditSensor, icon = Icons.AutoMirrored.Filled.Send)
        }
        // The dialog is shown whenever sensorToRemove is set, independent of the editing form.
        state.value.sensorToRemove?.let { data -> RemoveSensorDialog(viewModel, data) }
    }
}

@Composable
fun RemoveSensorDialog(
    viewModel: DiagnosticModel,
    data: SensorEntity,
) {
    // Dismissing the dialog and pressing its cancel button both call cancelRemoveSensor.
    BaseDialog(Res.string.remove_sensor, onCancel = viewModel::cancelRemoveSensor) {
        Text(stringResource(Res.string.ask_remove_sensor),
            modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.Bold
        )
        Text(
            modifier = Modifier.padding(8.dp),
            text = viewModel.formatSensorName(data))
        // OK removes the same entity the dialog was opened for.
        OkCancel(
            Res.string.close_dialog, onCancel = viewModel::cancelRemoveSensor,
            okText = Res.string.ok, onOk = { viewModel.removeSensor(data) },
        )

    }
}
