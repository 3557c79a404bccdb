/*
 * Renders the sensor screen: a status message, an optional test-account note, the stored sensors
 * and a Bluetooth section that depends on three checks on DiagnosticModel. SensorsScreen reads
 * state and storedSensors from the model and passes that same model down to BleSection,
 * FoundSensorListEntry and StoredSensorListEntry. These call back into it for texts, colors,
 * battery images and sensor values, and for actions such as search, add, edit and select. Found
 * devices come from state.value.devices as SensorEntity rows. Stored sensors are SensorData rows
 * whose layout depends on the width available.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Card
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.PermissionType
import com.nordalio.createPermissionsManager
import com.nordalio.data.SensorData
import com.nordalio.database.SensorEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.*

@Composable
fun SensorsScreen(viewModel: DiagnosticModel)
{
    // Both values are read at the top and used by every branch below, so the message and the
    // stored list always come from the same read.
    val state = viewModel.state
    val storedSensors = viewModel.storedSensors
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            MessageText(
                text = state.value.message,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            // The note about simulated values shows only when the model reports a test account,
            // and it sits above the sensor lists.
            if (viewModel.isTestAccount()) {
                Text(
                    text = stringResource(Res.string.test_account_simulated_smo2),
                    style = MaterialTheme.typography.body2,
                    color = MaterialTheme.colors.primaryVariant
                )
            }
            // The heading and entries are skipped when nothing is stored. Entries are built in a
            // plain loop inside the Column, not a lazy list, so every stored sensor is composed at
            // once.
            if (storedSensors.isNotEmpty()) {
                ListTitle(stringResource(Res.string.selected_sensors))
                for (sensorData in storedSensors) {
                    StoredSensorListEntry(viewModel, sensorData)
                }
            }
            // The checks are nested in a fixed order: implemented, then feature present, then
            // enabled. The first check that fails shows its own message, and BleSection appears
            // only when all three pass.
            if (viewModel.isBleImplemented) {
                if (viewModel.hasBleFeature()) {
                    if (viewModel.isBleEnabled) {
                        BleSection(viewModel)
                    } else {
                        Text(
                            text = stringResource(Res.string.ble_not_enabled),
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colors.primaryVariant
                        )
                    }
                } else {
                    Text(
                        text = stringResource(Res.string.ble_not_provided),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colors.primaryVariant
                    )
                }
            } else {
                Text(
                    text = stringResource(Res.string.ble_not_implemented),
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colors.primaryVariant
                )
            }
        }
    }
}

/**
 * Shows a search button while no search is running, then a heading and a lazy list of the devices
 * found so far.
 */
@Composable
fun BleSection(viewModel: DiagnosticModel) {
    val state = viewModel.state
    val devices = state.value.devices
    // Keying remember on viewModel keeps the same function reference across recompositions, so
    // createPermissionsManager receives the same callback object while the model is unchanged.
    val blePermissionCallback = remember(viewModel) { viewModel::permissionBleCallback }
    val blePermissionManager = createPermissionsManager(PermissionType.BLUETOOTH, blePermissionCallback)

    // The button disappears while state.value.searching is true, so a second search cannot be
    // started from here until the first one ends.
    if (!state.value.searching) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The click lambda is keyed on both the model and the manager. If either instance
            // changes, a new lambda is built, and startSearchDevices always gets the manager from
            // the current composition.
            FloatingActionButton(
                onClick = remember(viewModel, blePermissionManager) { { viewModel.startSearchDevices(blePermissionManager) } },
                modifier = Modifier.padding(top = 8.dp),
                backgroundColor = MaterialTheme.colors.primary,
                contentColor = MaterialTheme.colors.onPrimary
            ) { Icon(Icons.Default.Search, contentDescription = "Search") }
        }
    }
    // The heading is shown even when the device list is empty. Only the list itself is skipped in
    // that case.
    ListTitle(stringResource(Res.string.ble_sensors_available))
    if (devices.isNotEmpty()) {
        // The list content is rebuilt only when the devices list or the model changes. Items are
        // addressed by position with key = null, so with 3 devices, items(3) calls
        // FoundSensorListEntry for devices[0], devices[1] and devices[2].
        val dataContent = remember(devices, viewModel) { { listScope: LazyListScope ->
            listScope.items(devices.size, key = null, itemContent = { index: Int ->
                FoundSensorListEntry(viewModel, devices[index])
            })
        } }
        LazyColumnScrollable(modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 8.dp),
            content = dataContent)
    }
}

/**
 * Shows one found device as a card with its type text, title and an add icon. Tapping the icon
 * passes this entity to addSensor.
 */
@Composable
fun FoundSensorListEntry(viewModel: DiagnosticModel, data: SensorEntity)
{
    Card(modifier = Modifier.padding(6.dp).fillMaxWidth(), elevation = 10.dp) {
        Row( horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(6.dp)) {
            val sensorTypeText = viewModel.getSensorTypeText(data.type)
            // Both texts carry weight 0.5, so they split the width left after the unweighted add
            // icon equally.
            Text(text = sensorTypeText,
                modifier = Modifier.padding(horizontal = 8.dp).weight(0.5f),
                style = MaterialTheme.typography.body2)
            Text(text = data.title,
                modifier = Modifier.padding(horizontal = 8.dp).weight(0.5f),
                style = MaterialTheme.typography.body2)
            Icon(Icons.Filled.Add, stringResource(Res.string.add_sensor),
                modifier = Modifier.padding(horizontal = 6.dp)
                    .height(18.dp).clickable(onClick = remember(viewModel, data) { { viewModel.addSensor(data) } }), tint = MaterialTheme.colors.primary)
        }
    }
}

/**
 * Shows one stored sensor with edit, type, title, color, name, battery, value, connection state
 * and a selection switch.
 */
@Composable
fun StoredSensorListEntry(viewModel: DiagnosticModel, data: SensorData)
{
    Card(modifier = Modifier.padding(6.dp).fillMaxWidth(), elevation = 10.dp) {
        // Wide screens get a single row, narrow ones two rows
        BoxWithConstraints {
            // 640.dp is the breakpoint. A card measured at 700.dp gets the single row, and one at
            // 600.dp gets the two-row column below.
            if (maxWidth > 640.dp) {
                Row( horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(6.dp)) {
                    // Tapping edit passes the stored entity to startEditSensor, not the SensorData
                    // wrapper.
                    Icon(Icons.Filled.Edit, stringResource(Res.string.edit),
                        modifier = Modifier.padding(horizontal = 6.dp)
                            .height(18.dp).clickable(onClick = remember(viewModel, data) { { viewModel.startEditSensor(data.entity) } }), tint = MaterialTheme.colors.primary)
                    // Row weights are relative. Here they are 0.25, 0.2, 0.1, 0.35, 0.1, 0.2 and
                    // 0.25, which sum to 1.45. The type text therefore gets about 0.25/1.45,
                    // roughly 17%, of the width left after the unweighted icons, battery text and
                    // switch.
                    Text(text = viewModel.getSensorTypeText(data.entity.type),
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.25f),
                        style = MaterialTheme.typography.body2)
                    Text(text = data.entity.title,
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.2f),
                        style = MaterialTheme.typography.body2)
                    ColoredRectangle(viewModel.intToColor(data.entity.color), Modifier.size(18.dp).weight(0.1f))
                    Text(text = data.entity.name,
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.35f),
                        style = MaterialTheme.typography.body2)
                    // The battery icon and its percentage appear together only when the model
                    // returns an image for this level. Otherwise both are omitted, and the value
                    // and status texts move left.
                    val batteryImage= viewModel.getBatteryLevelImageResource(data.batteryLevel)
                    if (batteryImage != null) {
                        Icon(vectorResource(batteryImage), "${data.batteryLevel}%",
                            modifier = Modifier.height(18.dp),
                            tint = MaterialTheme.colors.primary)
                        Text(text = "${data.batteryLevel}%",
                            style = MaterialTheme.typography.body2)
                    }
                    Spacer(Modifier.weight(0.1f))
                    Text(text = viewModel.getSensorValue(data),
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.2f),
                        style = MaterialTheme.typography.body2)
                    // Unlike the narrow layout, this one always shows a status, either connected
                    // or disconnected.
                    Text(text = if (data.connected) stringResource(Res.string.connected) else stringResource(Res.string.disconnected),
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.25f),
                        style = MaterialTheme.typography.body2)
                    // The switch ignores the Boolean it is given and sends the negation of the
                    // stored flag. With selected true, a tap calls setSensorSelected(data, false).
                    // The lambda is keyed on data, so a new data object yields a lambda that reads
                    // its current flag.
                    SwitchButton(data.entity.selected, remember(viewModel, data) { { _: Boolean -> viewModel.setSensorSelected(data, !data.entity.selected) } },
                        Modifier.padding(horizontal = 8.dp))
                }
            } else {
                // Narrow layout: the first row holds the identity and selection, and the second
                // holds the name, battery, value and connection state.
                Column(
                    modifier = Modifier.padding(6.dp).fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(6.dp)
                    ) {
                        Icon(
                            Icons.Filled.Edit, stringResource(Res.string.edit),
                            modifier = Modifier.padding(horizontal = 6.dp)
                                .height(18.dp)
                                .clickable(onClick = remember(
                                    viewModel,
                                    data
                                ) { { viewModel.startEditSensor(data.entity) } }),
                            tint = MaterialTheme.colors.primary
                        )
                        // Weights in this row are 0.4, 0.2, 0.2 and 0.1, summing to 0.9. With that
                        // sum, the type text takes about 44% of the width left after the edit icon
                        // and the switch.
                        Text(
                            text = viewModel.getSensorTypeText(data.entity.type),
                            modifier = Modifier.padding(horizontal = 8.dp).weight(0.4f),
                            style = MaterialTheme.typography.body2
                        )
                        Text(
                            text = data.entity.title,
                            modifier = Modifier.padding(horizontal = 8.dp).weight(0.2f),
                            style = MaterialTheme.typography.body2
                        )
                        ColoredRectangle(
                            viewModel.intToColor(data.entity.color),
                            Modifier.size(18.dp).weight(0.2f)
                        )
                        Spacer(Modifier.weight(0.1f))
                        // Same toggle rule as the wide layout: the switch sends the inverse of
                        // data.entity.selected, whatever value it reports.
                        SwitchButton(
                            data.entity.selected,
                            remember(
                                viewModel,
                                data
                            ) { { _: Boolean -> viewModel.setSensorSelected(data, !data.entity.selected) } },
                            Modifier.padding(horizontal = 4.dp)
                        )
                    }  // Row 1
                    // The second row has no weighted texts, so the name, battery and value keep
                    // their natural widths.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(6.dp)
                    ) {
                        Text(
                            text = data.entity.name,
                            modifier = Modifier.padding(horizontal = 4.dp),
                            style = MaterialTheme.typography.body2
                        )
                        // This is the same battery rule as the wide layout: nothing is drawn when
                        // the model returns no image for the level.
                        val batteryImage = viewModel.getBatteryLevelImageResource(data.batteryLevel)
                        if (batteryImage != null) {
                            Icon(
                                vectorResource(batteryImage), "${data.batteryLevel}%",
                                modifier = Modifier.height(18.dp),
                                tint = MaterialTheme.colors.primary
                            )
                            Text(
                                text = "${data.batteryLevel}%",
                                style = MaterialTheme.typography.body2
                            )
                        }
                        // This spacer is the only weighted child in the row, so it takes all the
                        // free width and pushes the value and status texts to the right edge.
                        Spacer(Modifier.weight(0.1f))
                        Text(
                            text = viewModel.getSensorValue(data),
                            modifier = Modifier.padding(horizontal = 4.dp),
                            style = MaterialTheme.typography.body2
                        )
                        // To save space, this row shows a status only when the sensor is
                        // disconnected. A connected sensor shows no status text here.
                        if (!data.connected) {
                            Text(
                                text = stringResource(Res.string.disconnected),
                                modifier = Modifier.padding(horizontal = 4.dp),
                                style = MaterialTheme.typography.body2
                            )
                        }
                    }  // Row 2
                }  // Column
            }  // else
        }  // BoxWithConstraints
    }  // Card
}
