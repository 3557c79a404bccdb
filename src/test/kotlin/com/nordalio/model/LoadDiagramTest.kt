/*
 * Checks that the load diagram compares heart-rate curves of two persons' ergometer diagnostics,
 * which are stored straight through the repository. The test opens Ann's diagram and finds Bob's
 * diagnostic in the add-curve dialog by searching. It then adds that curve, reads both heart rates
 * at one cursor position and removes a curve. Each UI step runs on the UI thread through onUi, and
 * waitFor polls the state because the model finishes its work in the background.
 */
package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.DiagramPositions
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.data.SensorKind
import com.nordalio.data.SensorType
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PointEntity
import com.nordalio.ui.Screen
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class LoadDiagramTest {
    /**
     * A stored ergometer diagnostic of a new person: 100 W raised by 50 W each 10 s, heart rate
     * rising by [step] per second.
     */
    private fun storeDiagnostic(model: DiagnosticModel, firstname: String, step: Int): DiagnosticEntity = runBlocking {
        val person = model.storePerson(firstname, "Miller")
        // Both curves are entered by hand, and only isload tells the heart-rate line from the load
        // curve.
        fun curve(type: SensorType, isload: Boolean) = CurveEntity(kind = SensorKind.MANUALLY.value, type = type.value,
            isload = isload, color = 0, title = "", sensor = "")
        // Times are in tenths of a second. The heart rate has 31 points from 0 to 300, one per
        // second. The load has four steps of 100, 150, 200 and 250 W at times 0, 100, 200 and 300.
        val chart = ChartData(
            DiagnosticEntity(personid = person.id, type = DiagnosticType.ERGOMETER.value, creation = 1000, interval = 100),
            lines = listOf(LineData(curve(SensorType.HeartRate, false), values = (0..30).map { PointEntity(time = it * 10, value = 100 + it * step) })),
            load = LoadData(curve(SensorType.BikePower, true), values = (0..3).map { PointEntity(time = it * 100, value = 100 + it * 50) })
        )
        model.repository.saveDiagnostic(chart, false, model.getCredentials()).diagnostic
    }

    @Test
    fun curveOfAnotherPersonIsAddedComparedAndRemoved() {
        val model = createModel(Screen.Persons)
        // Bob's diagnostic is stored first, so it is not the one the diagram opens.
        val other = storeDiagnostic(model, "Bob", 2)
        val own = storeDiagnostic(model, "Ann", 1)
        // The person is read back for the login's account, and !! fails the test if the person is
        // missing.
        val ann = runBlocking { model.repository.getPerson(model.state.value.login.accountid, own.personid)!! }
        onUi { model.openPersonDetails(ann) }
        // openPersonDetails finishes in the background, so the diagram opens only once Ann is the
        // current person.
        waitFor { model.state.value.persons.current != null }
        onUi { model.openLoadDiagram(own) }
        waitFor { model.state.value.chart.loadCurves.size == 1 }

        onUi { model.startAddLoadCurve() }
        waitFor { model.state.value.addCurve.items.isNotEmpty() }
        // Without search text the dialog lists only the current person's diagnostics, here Ann's
        // own one, although Bob's is stored too.
        assertEquals(listOf(own.id), model.state.value.addCurve.items.map { it.diagnostic.id })
        onUi { model.setAddCurveSearchText("Bo") }
        // Typing part of Bob's name swaps the list for his diagnostic. The single() below also
        // shows that it is the only match.
        waitFor { model.state.value.addCurve.items.firstOrNull()?.diagnostic?.id == other.id }
        onUi { model.doAddCurve(model.state.value.addCurve.items.single()) }
        // The added diagnostic becomes a second load curve after the own one.
        waitFor { model.state.value.chart.loadCurves.size == 2 }

        // One pixel per watt from x = 0: 150 W is first reached after 20 s.
        onUi {
            model.setDiagramLoadPositions(DiagramPositions(0f, 400f, 1f))
            model.setLoadChartPosition(150f)
        }
        // The cursor position reaches the state as the whole number 150.
        assertEquals(150, model.state.value.chart.loadPosition)
        // The own curve comes first. Ann's heart rate is 100 + 1·20 = 120 and Bob's is 100 + 2·20
        // = 140, both taken from the point at time 200.
        assertEquals(listOf(120, 140), model.state.value.chart.loadCurves.map { it.currentValue })

        onUi { model.removeLoadCurve(model.state.value.chart.loadCurves.first()) }
        // Removing the first curve leaves only Bob's, whose displayType is true.
        assertEquals(listOf(true), model.state.value.chart.loadCurves.map { it.displayType })
    }
}
