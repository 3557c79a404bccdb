package com.nordalio.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.viewModelScope
import com.nordalio.PermissionType
import com.nordalio.PermissionsManager
import com.nordalio.data.SensorData
import com.nordalio.data.SensorKind
import com.nordalio.database.SensorEntity
import com.nordalio.ui.Screen
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.battery_0
import nordalio.composeapp.generated.resources.battery_1
import nordalio.composeapp.generated.resources.battery_2
import nordalio.composeapp.generated.resources.battery_3
import nordalio.composeapp.generated.resources.battery_4
import nordalio.composeapp.generated.resources.battery_5
import nordalio.composeapp.generated.resources.battery_6
import nordalio.composeapp.generated.resources.battery_alert
import nordalio.composeapp.generated.resources.battery_full

/**
 * The sensors of the sensor list: for the test account its simulated sensors first.
 */
val DiagnosticModel.storedSensors: List<SensorData>
    get() = if (isTestAccount()) _state.value.simulators + _state.value.sensors else _state.value.sensors

val DiagnosticModel.isBleImplemented: Boolean
    get() = bleHandler.isBleImplemented()

fun DiagnosticModel.hasBleFeature(): Boolean = bleHandler.hasBleFeature()

val DiagnosticModel.isBleEnabled: Boolean
    get() = bleHandler.isBleEnabled()

/**
 * Scans for Bluetooth sensors; the handler lists the devices it finds in state.devices.
 */
private fun DiagnosticModel.searchDevices() {
    _state.value = _state.value.copy(searching = true, devices = listOf())
    launchCatching {
        try {
            bleHandler.scan()
        } finally {
            _state.value = _state.value.copy(searching = false)
        }
    }
}

/**
 * The search starts at once when Bluetooth may be used, otherwise after the permission is granted.
 */
fun DiagnosticModel.startSearchDevices(permissionsManager: PermissionsManager) {
    if (permissionsManager.isPermissionGranted()) searchDevices() else permissionsManager.askPermission()
}

fun DiagnosticModel.permissionBleCallback(type: PermissionType, granted: Boolean) {
    if (type == PermissionType.BLUETOOTH && granted) searchDevices()
}

/**
 * Stores a found device as sensor and connects it; it leaves the list of found devices.
 */
fun DiagnosticModel.addSensor(sensor: SensorEntity) {
    viewModelScope.launch {
        addSensorAndConnect(sensor, _state.value.sensors, _state.value.devices.filter { it != sensor })
    }
}

fun DiagnosticModel.startEditSensor(sensor: SensorEntity) {
    _state.value = _state.value.copy(message = null, editSensor = sensor)
    navController.navigate(Screen.EditSensor.name)
}

/**
 * Puts the changed sensor into the list it belongs to (stored or simulated).
 */
private fun DiagnosticModel.replaceSensor(sensor: SensorEntity) {
    fun List<SensorData>.replace() = map { if (it.entity.id == sensor.id) it.copy(entity = sensor) else it }
    _state.value = _state.value.copy(sensors = _state.value.sensors.replace(), simulators = _state.value.simulators.replace())
}

/**
 * Selected sensors are measured; a Bluetooth sensor is connected while selected.
 */
fun DiagnosticModel.setSensorSelected(data: SensorData, selected: Boolean) {
    launchCatching {
        val sensor = repository.saveSensor(data.entity.copy(selected = selected))
        replaceSensor(sensor)
        if (sensor.kind == SensorKind.BLUETOOTHLE.value) {
            if (selected) bleHandler.connect(sensor.address) else bleHandler.disconnect(sensor.address)
        }
    }
}

fun DiagnosticModel.setEditSensorName(text: String) {
    _state.value = _state.value.copy(editSensor = _state.value.editSensor?.copy(title = text))
}

fun DiagnosticModel.setEditSensorColor(color: Color) {
    _state.value = _state.value.copy(editSensor = _state.value.editSensor?.copy(color = color.toArgb()))
}

fun DiagnosticModel.saveEditSensor() {
    val sensor = _state.value.editSensor ?: return
    launchCatching {
        replaceSensor(repository.saveSensor(sensor))
        _state.value = _state.value.copy(editSensor = null)
        navController.navigateUp()
    }
}

/**
 * Asks whether to remove the sensor being edited.
 */
fun DiagnosticModel.askRemoveSensor() {
    _state.value = _state.value.copy(sensorToRemove = _state.value.editSensor)
}

fun DiagnosticModel.removeSensor(sensor: SensorEntity) {
    launchCatching {
        if (sensor.kind == SensorKind.BLUETOOTHLE.value) bleHandler.disconnect(sensor.address)
        repository.removeSensor(sensor)
        _state.value = _state.value.copy(
            sensors = _state.value.sensors.filter { it.entity.id != sensor.id },
            simulators = _state.value.simulators.filter { it.entity.id != sensor.id },
            sensorToRemove = null, editSensor = null
        )
        navController.navigateUp()
    }
}

fun DiagnosticModel.cancelRemoveSensor() {
    _state.value = _state.value.copy(sensorToRemove = null)
}

/**
 * The sensor's title, followed by the device name when that differs.
 */
fun DiagnosticModel.formatSensorName(sensor: SensorEntity): String =
    listOf(sensor.title, sensor.name).filter { it.isNotEmpty() }.distinct().joinToString(" ")

@Composable
fun DiagnosticModel.getSensorValue(data: SensorData): String =
    formatter.getSensorValueText(data.entity.type, data.value, false)

private val BATTERY_IMAGES = listOf(Res.drawable.battery_0, Res.drawable.battery_1, Res.drawable.battery_2,
    Res.drawable.battery_3, Res.drawable.battery_4, Res.drawable.battery_5, Res.drawable.battery_6)

/**
 * The battery symbol of a level in percent; none while the level is unknown (SENSOR_OFFLINE).
 */
fun DiagnosticModel.getBatteryLevelImageResource(level: Int): DrawableResource? = when {
    level < 0 -> null
    level < 5 -> Res.drawable.battery_alert
    level >= 95 -> Res.drawable.battery_full
    else -> BATTERY_IMAGES[level * BATTERY_IMAGES.size / 100]
}
