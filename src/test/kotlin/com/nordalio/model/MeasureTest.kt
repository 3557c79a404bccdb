package com.nordalio.model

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

    @Test
    fun testAccountMeasuresWithSimulatedSensors() {
        val model = createModel()
        val person = createPerson(model)
        onUi { model.createDiagnostic() }
        waitFor { model.state.value.chart.lines.size == 2 }
        onUi {
            model.onShowTypeDialog()
            model.setEditDiagnosticType(DiagnosticType.ERGOMETER)
            // One second per step, so a short run passes several steps.
            model.setTypeEditLoad(LoadLevelEntity("", "test", DiagnosticType.ERGOMETER.value, 100, 20, interval = 10))
            model.confirmTypeEdit()
            model.onStartClicked()
        }
        waitFor { model.state.value.measureRunning }
        Thread.sleep(3_500)
        onUi {
            model.onMeasureClicked()
            model.onStopMeasure()
        }
        waitFor { !model.state.value.measureRunning && !model.state.value.chart.isNew }

        val id = model.state.value.chart.diagnostic.id
        val chart = runBlocking { model.repository.loadChart(id) }
        assertEquals(2, chart.lines.size)
        assertTrue(chart.lines.all { line -> line.values.size >= 2 && line.values.all { it.value > 0 } })
        assertEquals(listOf(100, 120, 140), chart.load!!.values.map { it.value }.take(3))
        assertEquals(listOf(id), model.state.value.persons.current!!.diagnostics.map { it.id })
        assertEquals(person.id, chart.diagnostic.personid)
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
