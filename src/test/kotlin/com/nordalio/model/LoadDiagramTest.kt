package com.nordalio.model

import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.room.Room
import com.nordalio.ble.getBleContext
import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.DiagramPositions
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.data.SensorKind
import com.nordalio.data.SensorType
import com.nordalio.database.AppDatabase
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.getAppDatabase
import com.nordalio.internet.getInternetContext
import com.nordalio.ui.Screen
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class LoadDiagramTest {
    private fun createModel(): DiagnosticModel {
        lateinit var navController: NavHostController
        SwingUtilities.invokeAndWait {
            navController = NavHostController().apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                graph = createGraph(Screen.Persons.name) { Screen.entries.forEach { composable(it.name) {} } }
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

    private fun onUi(action: () -> Unit) = SwingUtilities.invokeAndWait(action)

    /**
     * A stored ergometer diagnostic of a new person: 100 W raised by 50 W each 10 s, heart rate
     * rising by [step] per second.
     */
    private fun storeDiagnostic(model: DiagnosticModel, firstname: String, step: Int): DiagnosticEntity = runBlocking {
        val person = model.repository.savePerson(PersonEntity(accountid = model.state.value.login.accountid,
            firstname = firstname, surname = "Miller"), false, model.getCredentials())!!
        fun curve(type: SensorType, isload: Boolean) = CurveEntity(kind = SensorKind.MANUALLY.value, type = type.value,
            isload = isload, color = 0, title = "", sensor = "")
        val chart = ChartData(
            DiagnosticEntity(personid = person.id, type = DiagnosticType.ERGOMETER.value, creation = 1000, interval = 100),
            lines = listOf(LineData(curve(SensorType.HeartRate, false), values = (0..30).map { PointEntity(time = it * 10, value = 100 + it * step) })),
            load = LoadData(curve(SensorType.BikePower, true), values = (0..3).map { PointEntity(time = it * 100, value = 100 + it * 50) })
        )
        model.repository.saveDiagnostic(chart, false, model.getCredentials()).diagnostic
    }

    @Test
    fun curveOfAnotherPersonIsAddedComparedAndRemoved() {
        val model = createModel()
        val other = storeDiagnostic(model, "Bob", 2)
        val own = storeDiagnostic(model, "Ann", 1)
        val ann = runBlocking { model.repository.getPerson(model.state.value.login.accountid, own.personid)!! }
        onUi { model.openPersonDetails(ann) }
        waitFor { model.state.value.persons.current != null }
        onUi { model.openLoadDiagram(own) }
        waitFor { model.state.value.chart.loadCurves.size == 1 }

        onUi { model.startAddLoadCurve() }
        waitFor { model.state.value.addCurve.items.isNotEmpty() }
        assertEquals(listOf(own.id), model.state.value.addCurve.items.map { it.diagnostic.id })
        onUi { model.setAddCurveSearchText("Bo") }
        waitFor { model.state.value.addCurve.items.firstOrNull()?.diagnostic?.id == other.id }
        onUi { model.doAddCurve(model.state.value.addCurve.items.single()) }
        waitFor { model.state.value.chart.loadCurves.size == 2 }

        // One pixel per watt from x = 0: 150 W is first reached after 20 s.
        onUi {
            model.setDiagramLoadPositions(DiagramPositions(0f, 400f, 1f))
            model.setLoadChartPosition(150f)
        }
        assertEquals(150, model.state.value.chart.loadPosition)
        assertEquals(listOf(120, 140), model.state.value.chart.loadCurves.map { it.currentValue })

        onUi { model.removeLoadCurve(model.state.value.chart.loadCurves.first()) }
        assertEquals(listOf(true), model.state.value.chart.loadCurves.map { it.displayType })
    }
}
