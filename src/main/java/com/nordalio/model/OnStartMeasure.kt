package com.nordalio.model

import com.nordalio.getPlatform
import com.nordalio.data.ChartData
import com.nordalio.data.PersonListData
import com.nordalio.data.PersonWithDiagnostics
import com.nordalio.data.SensorKind

/**
 * Start measuring for the given chart and start the Bluetooth sensors.
 */
suspend fun DiagnosticModel.onStartMeasure(person: PersonWithDiagnostics?, chart: ChartData,
                                           persons: PersonListData) {
    try {
        // Without a person, only the chart is stored; the person list stays unchanged.
        if (person == null) {
            _state.value = _state.value.copy(chart = chart, measureRunning = true)
        } else {
            // Reloads diagnostics for the chart's person id, honouring isIncludeDeleted.
            val newDiagnostics = repository
                .getDiagnosticsForPerson(chart.diagnostic.personid, isIncludeDeleted)
            val newPerson = PersonWithDiagnostics(person.person, newDiagnostics)
            val newPersons = persons.copy(current = newPerson)

            _state.value = _state.value.copy(
                persons = newPersons, chart = chart, measureRunning = true
            )
        }

        // Start the timer
        startTimer()

        // If this is a test account, then start the simulator
        if (isTestAccount()) startSimulator()

        // Keep the screen on
        getPlatform().keepScreenOn(true)

        // Send the sensor start command
        for (line in chart.lines) {
            if (line.curve.kind == SensorKind.BLUETOOTHLE.value) {
                // Lines without a sensor address get no start command.
                if (line.sensorAddress.isNotEmpty()) {
                    bleHandler.sendStartStop(line.sensorAddress, true)
                }
            }
        }
    } catch (e: Exception) {
        // Failures go to errorHandler; steps already done, such as the started timer, are not
        // undone.
        errorHandler(e)
    }
}
