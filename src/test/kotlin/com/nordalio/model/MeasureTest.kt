package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.database.AccountEntity
import com.nordalio.database.LoadLevelEntity
import com.nordalio.database.PersonEntity
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class MeasureTest {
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
        waitFor { state.value.chart.isNew && state.value.chart.lines.size == 2 }
        onUi {
            onShowTypeDialog()
            setEditDiagnosticType(DiagnosticType.ERGOMETER)
            setTypeEditLoad(LoadLevelEntity("", "test", DiagnosticType.ERGOMETER.value, 100, 20, interval = interval))
            confirmTypeEdit()
            onStartClicked()
        }
        waitFor { state.value.measureRunning }
        Thread.sleep(millis)
        onUi {
            onMeasureClicked()
            onStopMeasure()
        }
        waitFor { !state.value.measureRunning && !state.value.chart.isNew }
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
        assertTrue(chart.lines.all { line -> line.values.size >= 2 && line.values.all { it.value > 0 } })
        assertEquals(listOf(100, 120, 140), chart.load!!.values.map { it.value }.take(3))
        assertEquals(listOf(id), model.state.value.persons.current!!.diagnostics.map { it.id })
        assertEquals(person.id, chart.diagnostic.personid)
        // A level without interval steps every 3000 (five minutes), not every tick.
        assertEquals(listOf(100), model.measure(0, 1_500).load!!.values.map { it.value })
    }

    @Test
    fun expiredAccountIsRefused() {
        val model = createModel()
        createPerson(model)
        onUi {
            model._state.value = model._state.value.copy(
                login = model.state.value.login.copy(accountid = "1234567890", lastCheckSuccess = model.repository.currentTimeSec),
                account = AccountEntity("1234567890", valid = model.getCurrentDate().minus(1, DateTimeUnit.DAY))
            )
        }
        // PersonDetailScreen offers no new diagnostic while this is true.
        assertTrue(model.isExpiredAccount())
    }
}
