/*
 * Checks thresholds and training zones on a stored ten-minute ergometer chart. Two thresholds are
 * read at cursor positions, three more are derived from them, and the zones are bounded by all
 * five. The thresholds are then edited by hand in the dialog, and one is removed. Every change
 * must reach the repository: editByHand and the waits compare the stored thresholds with the chart
 * state, so the test times out if the two differ.
 */
package com.nordalio.model

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.Color
import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.data.SensorKind
import com.nordalio.data.SensorType
import com.nordalio.data.ThresholdType
import com.nordalio.data.ZoneType
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.ThresholdEntity
import com.nordalio.ui.Screen
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class ThresholdsTest {
    /**
     * Ten minutes on the ergometer: heart rate 100 + 1 per 10 s, a step of 20 W every 2 minutes
     * from 100 W, the load collapse at 9 minutes.
     */
    private fun openStoredChart(model: DiagnosticModel): String {
        val chart = runBlocking {
            val person = model.storePerson("Ann", "Miller")
            // Times are in tenths of a second. The heart rate has a point every second from 0 to
            // 6000, worth 100 + t / 100, so it is 118 at 1800 and 136 at 3600.
            val heartrate = LineData(CurveEntity(kind = SensorKind.SIMULATOR.value, type = SensorType.HeartRate.value,
                isload = false, color = Color.Red.toArgb(), title = "HR", sensor = ""),
                values = (0..6000 step 10).map { PointEntity(time = it, value = 100 + it / 100) })
            // The load rises by 20 W every 1200 (two minutes) and drops to 0 at 5400.
            val load = LoadData(CurveEntity(kind = SensorKind.MANUALLY.value, type = SensorType.BikePower.value,
                isload = true, color = Color.Black.toArgb(), title = "", sensor = ""),
                values = listOf(0 to 100, 1200 to 120, 2400 to 140, 3600 to 160, 4800 to 180, 5400 to 0)
                    .map { (t, v) -> PointEntity(time = t, value = v) })
            model.repository.saveDiagnostic(ChartData(DiagnosticEntity(personid = person.id, creation = 1,
                type = DiagnosticType.ERGOMETER.value, interval = 1200), lines = listOf(heartrate), load = load),
                false, model.getCredentials())
        }
        onUi { model.openDiagnostic(chart.diagnostic) }
        // openDiagnostic loads in the background, and the changed id shows that the chart is open.
        waitFor { model.state.value.chart.diagnostic.id == chart.diagnostic.id }
        return chart.diagnostic.id
    }

    /**
     * Throws unless the chart holds exactly one threshold of the type.
     */
    private fun DiagnosticModel.threshold(type: ThresholdType) = state.value.chart.thresholds.single { it.type == type.value }

    private fun stored(model: DiagnosticModel, id: String) = runBlocking { model.repository.loadChart(id) }.thresholds

    private fun zones(model: DiagnosticModel) = model.state.value.chart.zones.map { Triple(it.startTime, it.endTime, it.type) }

    private fun editByHand(model: DiagnosticModel, id: String, type: ThresholdType, time: String, heartrate: String, load: String) {
        onUi {
            model.startEditThreshold(model.threshold(type))
            model.setThresholdEditTime(time)
            model.setThresholdEditHeartrate(heartrate)
            model.setThresholdEditLoad(load)
            model.editThresholdConfirm()
        }
        // Waits until the repository holds exactly the thresholds the state shows.
        waitFor { stored(model, id) == model.state.value.chart.thresholds }
    }

    @Test
    fun zonesFollowThresholdsReadFromChartAndEdited() {
        val model = createModel(Screen.Diagram)
        val id = openStoredChart(model)
        // The diagram is drawn with one pixel per unit (10 tenths of a second) from x = 0.
        for ((x, type) in listOf(180f to ThresholdType.RegenerativeRangeEnd, 360f to ThresholdType.IndividualAnaerobicThreshold)) {
            onUi {
                model.setChartPosition(x)
                model.readCurrentToThreshold(type)
            }
        }
        // Two read thresholds plus three derived ones give five stored.
        waitFor { stored(model, id).size == 5 }
        assertEquals(stored(model, id), model.state.value.chart.thresholds)
        // Half of the step from 100 to 120 W is done at 3 minutes.
        assertEquals(ThresholdEntity(id, ThresholdType.RegenerativeRangeEnd.value, 1800, 110, 118), model.threshold(ThresholdType.RegenerativeRangeEnd))
        // Derived: the IANS begin 15 s before the IANS, its end where the heart rate passed IANS + 1,
        // the development end at the load collapse.
        val end = model.threshold(ThresholdType.IndividualAnaerobicEnd).time
        // 3600 − 150 = 3450, which is 15 s before the IANS.
        assertEquals(3450, model.threshold(ThresholdType.IndividualAnaerobicBegin).time)
        assertEquals(5400, model.threshold(ThresholdType.DevelopmentEnd).time)
        // The zones run from 0 to 1800 for Regenerative, 1800 to 3450 for BasicEndurance1, 3450 to
        // the IANS end for IndividualAnaerobicStep, and the IANS end to 5400 for Development.
        assertEquals(listOf(Triple(0, 1800, ZoneType.Regenerative.value), Triple(1800, 3450, ZoneType.BasicEndurance1.value),
            Triple(3450, end, ZoneType.IndividualAnaerobicStep.value), Triple(end, 5400, ZoneType.Development.value)), zones(model))

        // "2:30" is read as minutes and seconds: 150 s gives time 1500.
        editByHand(model, id, ThresholdType.RegenerativeRangeEnd, "2:30", "120", "95")
        // The entity keeps time, load and heart rate in that order, here 1500, 95 and 120.
        assertEquals(ThresholdEntity(id, ThresholdType.RegenerativeRangeEnd.value, 1500, 95, 120), model.threshold(ThresholdType.RegenerativeRangeEnd))
        assertEquals(Triple(0, 1500, ZoneType.Regenerative.value), zones(model).first())

        // A time that is no number reads as 0: the threshold then bounds no zone.
        editByHand(model, id, ThresholdType.RegenerativeRangeEnd, "abc", "120", "95")
        assertEquals(0, model.threshold(ThresholdType.RegenerativeRangeEnd).time)
        // The first zone then runs from 0 straight to the IANS begin at 3450.
        assertEquals(Triple(0, 3450, ZoneType.Regenerative.value), zones(model).first())

        onUi { model.askRemoveThreshold(model.threshold(ThresholdType.DevelopmentEnd)) }
        onUi { model.removeThreshold(model.state.value.thresholdToRemove!!) }
        // One threshold fewer is stored.
        waitFor { stored(model, id).size == 4 }
        assertEquals(stored(model, id), model.state.value.chart.thresholds)
        // Without the development end, the last zone runs to 6000, the chart's last heart-rate
        // time.
        assertEquals(Triple(end, 6000, ZoneType.Development.value), zones(model).last())
    }
}
