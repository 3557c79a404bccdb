/*
 * Checks the sensor list of a fresh model on the Sensors screen. A simulator's name and color are
 * edited, its selection is toggled, and a sensor is removed after a confirmation step. Each change
 * is checked both in the repository and in the model's storedSensors list, which must stay in
 * step.
 */
package com.nordalio.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.nordalio.data.SensorKind
import com.nordalio.ui.Screen
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SensorsTest {
    /**
     * Throws unless exactly one listed sensor has the id.
     */
    private fun DiagnosticModel.listed(id: String) = storedSensors.single { it.entity.id == id }

    @Test
    fun simulatedSensorIsEditedAndReselected() {
        val model = createModel(Screen.Sensors)
        // The fresh database must hold at least one simulator, or first() throws.
        val sensor = model.storedSensors.first { it.entity.kind == SensorKind.SIMULATOR.value }.entity
        onUi {
            model.startEditSensor(sensor)
            model.setEditSensorName("left leg")
            model.setEditSensorColor(Color.Green)
            model.saveEditSensor()
        }
        waitFor { model.state.value.editSensor == null }
        val stored = runBlocking { model.repository.getStoredSensors() }.single { it.id == sensor.id }
        assertEquals("left leg", stored.title)
        // The color is stored as its ARGB integer.
        assertEquals(Color.Green.toArgb(), stored.color)
        assertEquals(stored, model.listed(sensor.id).entity)

        // Flips whatever selection the stored sensor has, so the check holds either way.
        val selected = !stored.selected
        onUi { model.setSensorSelected(model.listed(sensor.id), selected) }
        waitFor { model.listed(sensor.id).entity.selected == selected }
        assertEquals(selected, runBlocking { model.repository.getStoredSensors() }.single { it.id == sensor.id }.selected)
    }

    @Test
    fun removingSensorAsksFirst() {
        val model = createModel(Screen.Sensors)
        val sensor = model.storedSensors.first().entity
        onUi {
            model.startEditSensor(sensor)
            // Asking only records the sensor; it stays listed until removeSensor runs.
            model.askRemoveSensor()
        }
        assertEquals(sensor, model.state.value.sensorToRemove)
        assertTrue(model.storedSensors.any { it.entity.id == sensor.id })

        onUi { model.removeSensor(model.state.value.sensorToRemove!!) }
        // removeSensor clears sensorToRemove when it is done, and the list and repository checks
        // follow.
        waitFor { model.state.value.sensorToRemove == null }
        assertFalse(model.storedSensors.any { it.entity.id == sensor.id })
        assertNull(runBlocking { model.repository.getStoredSensors() }.firstOrNull { it.id == sensor.id })
    }
}
