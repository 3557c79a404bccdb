/*
 * Runs whole measurements with the simulated sensors of the fresh test account and checks what
 * gets stored. This covers the sampled lines, the load steps of the chosen level and the refreshed
 * person list. It also covers correcting a stored value by hand, removing and restoring the
 * diagnostic, and refusing an expired account. The measure helper follows the screens' order: new
 * diagnostic, type dialog with a load level, start, a real wait, then measure and stop. Each step
 * waits on state flags, and the wall-clock sleep decides how many samples and load steps land in
 * the chart.
 */
package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.SensorType
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoadLevelEntity
import com.nordalio.database.PersonEntity
import com.nordalio.ui.Screen
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MeasureTest {
    /**
     * Stores the person and opens it, so the diagnostics created next belong to this person.
     */
    private fun createPerson(model: DiagnosticModel): PersonEntity {
        val person = runBlocking { model.storePerson("Ann", "Miller") }
        onUi { model.openPersonDetails(person) }
        waitFor { model.state.value.persons.current != null }
        return person
    }

    /**
     * A bike measurement with a load level of the interval, stopped after the milliseconds; the
     * stored chart.
     */
    private fun DiagnosticModel.measure(interval: Int, millis: Long): ChartData {
        onUi { createDiagnostic() }
        // Waits for the new chart and its two lines before the type dialog edits it.
        waitFor { state.value.chart.isNew && state.value.chart.lines.size == 2 }
        onUi {
            onShowTypeDialog()
            setEditDiagnosticType(DiagnosticType.ERGOMETER)
            // The level starts at 100 and rises by 20 per step, with an empty id. For interval 10,
            // a run of 3.5 s passes steps at 0, 1, 2 and 3 s, giving 100, 120, 140, 160.
            setTypeEditLoad(LoadLevelEntity("", "test", DiagnosticType.ERGOMETER.value, 100, 20, interval = interval))
            confirmTypeEdit()
            onStartClicked()
        }
        waitFor { state.value.measureRunning }
        // Real time passes here, and its length decides how many values and load steps are
        // recorded.
        Thread.sleep(millis)
        onUi {
            onMeasureClicked()
            onStopMeasure()
        }
        // The chart counts as stored once measuring has stopped and it is no longer new.
        waitFor { !state.value.measureRunning && !state.value.chart.isNew }
        // Reads the chart back from the repository, so the assertions see what was stored rather
        // than the screen state.
        return runBlocking { repository.loadChart(state.value.chart.diagnostic.id) }
    }

    @Test
    fun testAccountMeasuresWithSimulatedSensors() {
        val model = createModel()
        val person = createPerson(model)
        // One second per step, so a short run passes several steps.
        val chart = model.measure(10, 3_500)
        val id = chart.diagnostic.id
        assertEquals(2, chart.lines.size)
        // Every line must hold at least two points, and all values must be positive.
        assertTrue(chart.lines.all { line -> line.values.size >= 2 && line.values.all { it.value > 0 } })
        // Only the first three steps are checked; how many more land in the chart depends on
        // timing.
        assertEquals(listOf(100, 120, 140), chart.load!!.values.map { it.value }.take(3))
        // The person's list is read anew after the chart is stored.
        waitFor { model.state.value.persons.current!!.diagnostics.map { it.id } == listOf(id) }
        assertEquals(person.id, chart.diagnostic.personid)
        // A level without interval steps every 3000 (five minutes), not every tick.
        assertEquals(listOf(100), model.measure(0, 1_500).load!!.values.map { it.value })
    }

    @Test
    fun storedMeasurementIsEditedRemovedAndRestored() {
        val model = createModel(Screen.Persons)
        createPerson(model)
        // A curve is stored only with a value: two seconds hold the simulators' first values.
        val diagnostic = model.measure(10, 2_000).diagnostic
        // Goes back from the diagram to the person, then reopens the diagnostic as a stored chart.
        model.onUiAndWait { navController.navigateUp(); openDiagnostic(diagnostic) }
        // Reads the stored heart-rate value at the given time from the repository, or null when no
        // point has that time.
        fun storedAt(time: Int) = runBlocking { model.repository.loadChart(diagnostic.id) }.lines
            .single { it.curve.type == SensorType.HeartRate.value }.values.singleOrNull { it.time == time }?.value
        // The chart's start, before the simulators' first value after a second.
        onUi {
            model.setChartPosition(0f)
            model.onLineChipClicked(model.state.value.chart.lines.single { it.curve.type == SensorType.HeartRate.value })
            // "abc" is refused inside the edit dialog: the error lands in lineValueEdit, the
            // general message stays null, and no point is stored at time 0.
            model.setManuallyInputValue("abc")
            model.confirmLineValueEdit()
        }
        assertNotNull(model.state.value.lineValueEdit!!.message)
        assertNull(model.state.value.message)
        assertNull(storedAt(0))
        // A number closes the dialog and stores a new point at time 0.
        model.onUiAndWait { setManuallyInputValue("125"); confirmLineValueEdit() }
        assertNull(model.state.value.lineValueEdit)
        assertEquals(125, storedAt(0))

        model.onUiAndWait { askRemoveDiagnostic() }
        // With true the diagnostic is only marked deleted: the view returns to the person, and the
        // list drops it while the waste basket is hidden.
        model.onUiAndWait { removeDiagnostic(state.value.persons.diagnosticToRemove!!, true) }
        assertEquals(Screen.PersonDetail.name, model.navController.currentDestination?.route)
        assertEquals(listOf(), model.state.value.persons.current!!.diagnostics)
        model.onUiAndWait { storeSettings(state.value.settings.copy(showWasteBasket = true)) }
        // Reopening the person reloads the list under the new setting, which now shows the deleted
        // diagnostic.
        model.onUiAndWait { openPersonDetails(state.value.persons.current!!.person) }
        assertEquals(listOf(true), model.state.value.persons.current!!.diagnostics.map { it.deleted })
        // With false the same diagnostic comes back unmarked.
        model.onUiAndWait { removeDiagnostic(state.value.persons.current!!.diagnostics.single(), false) }
        assertEquals(listOf(diagnostic.id to false), model.state.value.persons.current!!.diagnostics.map { it.id to it.deleted })
    }

    @Test
    fun expiredAccountIsRefused() {
        val model = createModel()
        createPerson(model)
        onUi {
            // The state is set directly to an account whose valid date is one day before today,
            // with lastCheckSuccess at the repository's current time.
            model._state.value = model._state.value.copy(
                login = model.state.value.login.copy(accountid = "1234567890", lastCheckSuccess = model.repository.currentTimeSec),
                account = AccountEntity("1234567890", valid = model.getCurrentDate().minus(1, DateTimeUnit.DAY))
            )
        }
        // PersonDetailScreen offers no new diagnostic while this is true.
        assertTrue(model.isExpiredAccount())
    }
}
