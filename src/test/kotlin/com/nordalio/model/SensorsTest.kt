package com.nordalio.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.room.Room
import com.nordalio.ble.getBleContext
import com.nordalio.data.SensorKind
import com.nordalio.database.AppDatabase
import com.nordalio.database.getAppDatabase
import com.nordalio.internet.getInternetContext
import com.nordalio.ui.Screen
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SensorsTest {
    /**
     * The model of the test account, with a navigation graph of all screens as DiagnosticApp has.
     */
    private fun createModel(): DiagnosticModel {
        lateinit var navController: NavHostController
        SwingUtilities.invokeAndWait {
            navController = NavHostController().apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                graph = createGraph(Screen.Sensors.name) { Screen.entries.forEach { composable(it.name) {} } }
            }
        }
        val model = DiagnosticModel(
            getAppDatabase(Room.inMemoryDatabaseBuilder<AppDatabase>()),
            getBleContext().buildBleHandler(),
            getInternetContext().buildInternetHandler(),
            navController
        )
        waitFor { model.state.value.login.id.isNotEmpty() && model.state.value.loading == null }
        return model
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    private fun DiagnosticModel.listed(id: String) = storedSensors.single { it.entity.id == id }

    @Test
    fun simulatedSensorIsEditedAndReselected() {
        val model = createModel()
        val sensor = model.storedSensors.first { it.entity.kind == SensorKind.SIMULATOR.value }.entity
        SwingUtilities.invokeAndWait {
            model.startEditSensor(sensor)
            model.setEditSensorName("left leg")
            model.setEditSensorColor(Color.Green)
            model.saveEditSensor()
        }
        waitFor { model.state.value.editSensor == null }
        val stored = runBlocking { model.repository.getStoredSensors() }.single { it.id == sensor.id }
        assertEquals("left leg", stored.title)
        assertEquals(Color.Green.toArgb(), stored.color)
        assertEquals(stored, model.listed(sensor.id).entity)

        for (selected in listOf(false, true)) {
            SwingUtilities.invokeAndWait { model.setSensorSelected(model.listed(sensor.id), selected) }
            waitFor { model.listed(sensor.id).entity.selected == selected }
            assertEquals(selected, runBlocking { model.repository.getStoredSensors() }.single { it.id == sensor.id }.selected)
        }
    }

    @Test
    fun removingSensorAsksFirst() {
        val model = createModel()
        val sensor = model.storedSensors.first().entity
        SwingUtilities.invokeAndWait {
            model.startEditSensor(sensor)
            model.askRemoveSensor()
        }
        assertEquals(sensor, model.state.value.sensorToRemove)
        assertTrue(model.storedSensors.any { it.entity.id == sensor.id })

        SwingUtilities.invokeAndWait { model.removeSensor(model.state.value.sensorToRemove!!) }
        waitFor { model.state.value.sensorToRemove == null }
        assertFalse(model.storedSensors.any { it.entity.id == sensor.id })
        assertNull(runBlocking { model.repository.getStoredSensors() }.firstOrNull { it.id == sensor.id })
    }
}
