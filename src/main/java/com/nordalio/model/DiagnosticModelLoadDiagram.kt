package com.nordalio.model

import androidx.compose.runtime.Composable
import com.nordalio.data.AddCurveData
import com.nordalio.data.AddCurveItem
import com.nordalio.data.ChartData
import com.nordalio.data.DiagramPositions
import com.nordalio.data.LoadCurve
import com.nordalio.data.LoadPoint
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity
import com.nordalio.ui.Screen
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.stringResource

/**
 * The load curves of a stored chart: the values of each line over the load reached at their time,
 * up to the load collapse, sorted by load. Curves of an added diagnostic show the sensor type and
 * the person and date as their title.
 */
private fun DiagnosticModel.createLoadCurves(chart: ChartData, person: PersonEntity?, added: Boolean): List<LoadCurve> {
    val load = chart.load ?: return emptyList()
    val end = getLoadCollapse(chart)?.time ?: Int.MAX_VALUE
    val title = formatPersonName(person) + " " + formatter.formatDate(chart.diagnostic.creation)
    return chart.lines.map { line ->
        val values = line.values.filter { it.value > 0 && it.time <= end }
            .map { LoadPoint(getCalculatedLoadAtTime(load.values, it.time, chart.loadStepDuration), it.value) }
            .filter { it.load > 0 }
            .sortedWith(LoadCurveComparator())
        LoadCurve(
            line.curve.type, values, line.curve.color, if (added) title else line.curve.title, added,
            person = person, chartType = chart.diagnostic.type, creation = chart.diagnostic.creation
        )
    }
}

/**
 * The chart with the given load curves, its load axis as long as the longest curve.
 */
private fun ChartData.withLoadCurves(curves: List<LoadCurve>): ChartData =
    copy(loadCurves = curves, maxLoadInCurves = curves.flatMap { it.values }.maxOfOrNull { it.load } ?: 0)

/**
 * Shows the load diagram of a stored diagnostic of the current person.
 */
fun DiagnosticModel.openLoadDiagram(diagnostic: DiagnosticEntity) {
    launchCatching {
        val chart = repository.loadChart(diagnostic.id)
        val curves = createLoadCurves(chart, _state.value.persons.current?.person, false)
        _state.value = _state.value.copy(message = null, measureRunning = false, chart = chart.withLoadCurves(curves))
        navController.navigate(Screen.LoadDiagram.name)
    }
}

/**
 * Opens the add screen with the diagnostics of the same type of the current person.
 */
fun DiagnosticModel.startAddLoadCurve() {
    _state.value = _state.value.copy(message = null, addCurve = AddCurveData())
    setAddCurveSearchText("")
    navController.navigate(Screen.AddLoadCurve.name)
}

/**
 * Without text the current person's diagnostics are listed, else those of the persons whose name
 * starts with the text.
 */
fun DiagnosticModel.setAddCurveSearchText(text: String) {
    _state.value = _state.value.copy(addCurve = _state.value.addCurve.copy(text = text))
    val person = _state.value.persons.current?.person ?: return
    launchCatching {
        val items = repository.findAddCurve(_state.value.login.accountid, _state.value.chart.diagnostic.type, text, person)
        // A later search may have replaced the text meanwhile.
        if (_state.value.addCurve.text == text) {
            _state.value = _state.value.copy(addCurve = _state.value.addCurve.copy(items = items))
        }
    }
}

/**
 * Adds the load curves of the chosen diagnostic to the load diagram and returns to it.
 */
fun DiagnosticModel.doAddCurve(item: AddCurveItem) {
    launchCatching {
        val curves = createLoadCurves(repository.loadChart(item.diagnostic.id), item.person, true)
        val chart = _state.value.chart
        _state.value = _state.value.copy(chart = chart.withLoadCurves(chart.loadCurves + curves))
        navController.navigateUp()
    }
}

fun DiagnosticModel.removeLoadCurve(curve: LoadCurve) {
    val chart = _state.value.chart
    _state.value = _state.value.copy(chart = chart.withLoadCurves(chart.loadCurves - curve))
}

@Composable
fun DiagnosticModel.getLoadCurveValue(curve: LoadCurve): String =
    formatter.getSensorValueText(curve.type, curve.currentValue, false)

@Composable
fun DiagnosticModel.getSensorTypeShort(type: Int): String =
    stringResource(formatter.getSensorTypeShortNameResource(type))

/**
 * Moves the load position to the load under the x coordinate of the load diagram; each curve shows
 * its value at the last load up to there, none beyond its end.
 */
fun DiagnosticModel.setLoadChartPosition(x: Float) {
    val chart = _state.value.chart
    val positions = _state.value.loadPositions
    val load = ((x - positions.leftX) / positions.xFactor).roundToInt().coerceAtLeast(0)
    val curves = chart.loadCurves.map { curve ->
        val value = if (load > (curve.values.lastOrNull()?.load ?: 0)) 0
        else curve.values.lastOrNull { it.load <= load }?.value ?: 0
        curve.copy(currentValue = value)
    }
    _state.value = _state.value.copy(chart = chart.copy(loadCurves = curves, loadPosition = load))
}

/**
 * Rulers and x factor of the last drawn load diagram.
 */
fun DiagnosticModel.setDiagramLoadPositions(positions: DiagramPositions) {
    _state.value = _state.value.copy(loadPositions = positions)
}

/**
 * The load at the load position, with its unit; from the formatter's cache, as it is drawn.
 */
fun DiagnosticModel.formatLoadChartPosition(): String =
    formatter.getCachedSensorValueText(currentLoadType, _state.value.chart.loadPosition, false)
