/*
 * Fills in blank sensor fields, saves the sensor and appends it to the shown sensor list. If the
 * saved sensor is selected and is Bluetooth LE, it also connects to it; any exception goes to the
 * model's error handler.
 */
package com.nordalio.model

import com.nordalio.data.SensorData
import com.nordalio.data.SensorKind
import com.nordalio.database.SensorEntity
import org.jetbrains.compose.resources.getString

internal suspend fun DiagnosticModel.addSensorAndConnect( sensor : SensorEntity,
                                                          sensors: List<SensorData>, entities : List<SensorEntity>) {
    try {
        // The blanks cascade: an empty title takes the localized type name, then an empty name and
        // an empty address each copy that title.
        val sensorFixed = if (sensor.title.isEmpty()) {
            sensor.copy(title = getString(formatter.getSensorTypeNameResource(sensor.type)))
        } else {
            sensor
        }.let {
            if (it.name.isEmpty()) {
                it.copy(name = it.title)
            } else {
                it
            }
        }.let {
            if (it.address.isEmpty())
                it.copy(address = it.title)
            else
                it
        }
        val updatedSensors = sensors.toMutableList()

            val enhanced = guessSensorDefaults(sensorFixed, sensors)

            val record = repository.saveSensor(enhanced)
            updatedSensors += SensorData(record, false)
            _state.value = _state.value.copy(sensors = updatedSensors, devices = entities)
            // The test uses the record returned by saveSensor, so the values set by
            // guessSensorDefaults and the save decide whether a connection starts.
            if (record.selected && record.kind == SensorKind.BLUETOOTHLE.value)
                bleHandler.connect(record.address)

    } catch (ex: Exception) {
        errorHandler(ex)
    }
}
