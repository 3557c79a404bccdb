package com.nordalio.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.viewModelScope
import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.DiagramPositions
import com.nordalio.data.LineData
import com.nordalio.data.LineValueEditData
import com.nordalio.data.LoadData
import com.nordalio.data.LoadEditData
import com.nordalio.data.SensorConstants
import com.nordalio.data.SensorData
import com.nordalio.data.SensorKind
import com.nordalio.data.SensorType
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.LoadLevelEntity
import com.nordalio.database.PointEntity
import com.nordalio.database.SensorEntity
import com.nordalio.getPlatform
import com.nordalio.ui.DiagramSettings
import com.nordalio.ui.Screen
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.imageResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.bike
import nordalio.composeapp.generated.resources.crosstrainer
import nordalio.composeapp.generated.resources.logo
import nordalio.composeapp.generated.resources.rowing
import nordalio.composeapp.generated.resources.running

/**
 * Time between two timer ticks and between two simulated sensor values, in milliseconds.
 */
internal const val MEASURE_TICK_MS = 1000L

/**
 * Colours handed to new sensors, in this order, skipping those already used.
 */
private val SENSOR_COLORS = listOf(0xFF0000FF, 0xFFFF0000, 0xFF008000, 0xFFFF8C00, 0xFF800080, 0xFF008B8B)
    .map { it.toInt() }

/**
 * A diagnostic may be measured only with a valid contract; the test account never expires.
 */
fun DiagnosticModel.isExpiredAccount(): Boolean {
    if (isTestAccount()) return false
    val valid = _state.value.account.valid ?: return true
    return valid < repository.getCurrentDate()
}

fun DiagnosticModel.isExpiredLogin(): Boolean = repository.isExpiredLogin(_state.value.login)

/**
 * Opens the Diagram screen with a new, empty chart for the current person. Its lines come from the
 * selected sensors, or from the simulators for the test account.
 */
fun DiagnosticModel.createDiagnostic() {
    val person = _state.value.persons.current?.person ?: return
    launchCatching {
        val sensors = if (isTestAccount()) getSimulators() else _state.value.sensors
        val lines = sensors.filter { it.entity.selected }.map { s ->
            LineData(
                CurveEntity(kind = s.entity.kind, type = s.entity.type, isload = false,
                    color = s.entity.color, title = s.entity.title, sensor = s.entity.address),
                sensorAddress = s.entity.address,
                currentValue = if (s.connected) s.value else SensorConstants.SENSOR_OFFLINE
            )
        }
        val diagnostic = DiagnosticEntity(personid = person.id, creation = repository.currentTimeSec)
        _state.value = _state.value.copy(
            message = null, measureRunning = false, askStopMeasure = false, typeEdit = null,
            chart = ChartData(diagnostic, lines = lines, duration = roundDuration(0))
        )
        navController.navigate(Screen.Diagram.name)
    }
}

/**
 * The simulated SmO2 and heart-rate sensors of the test account, made on first use.
 */
internal suspend fun DiagnosticModel.getSimulators(): List<SensorData> {
    if (_state.value.simulators.isEmpty()) {
        val stored = repository.getStoredSensors()
        val simulators = mutableListOf<SensorData>()
        for (type in listOf(SensorType.MuscleOxygen, SensorType.HeartRate)) {
            val title = getString(formatter.getSensorTypeShortNameResource(type.value))
            val entity = SensorEntity("", SensorKind.SIMULATOR.value, type.value,
                "SIMULATOR_${type.name}", false, title, title, 0)
            // Stored with the sensors, so their name, colour and selection are kept.
            val sensor = stored.firstOrNull { it.address == entity.address }
                ?: repository.saveSensor(guessSensorDefaults(entity, simulators))
            simulators += SensorData(sensor, connected = true)
        }
        _state.value = _state.value.copy(simulators = simulators)
    }
    return _state.value.simulators
}

/**
 * Fills in what a new sensor leaves open: a colour no other sensor uses, and the selection when no
 * other sensor of its type is selected.
 */
fun DiagnosticModel.guessSensorDefaults(sensor: SensorEntity, sensors: List<SensorData>): SensorEntity {
    val used = sensors.map { it.entity.color }
    val color = if (sensor.color != 0) sensor.color
                else SENSOR_COLORS.firstOrNull { it !in used } ?: SENSOR_COLORS[sensors.size % SENSOR_COLORS.size]
    val selected = sensor.selected || sensors.none { it.entity.selected && it.entity.type == sensor.type }
    return sensor.copy(color = color, selected = selected)
}

val DiagnosticModel.diagnosticTypes: List<DiagnosticType>
    get() = DiagnosticType.entries.filter { it != DiagnosticType.UNDEFINED }

fun DiagnosticModel.onShowTypeDialog() {
    val chart = _state.value.chart
    _state.value = _state.value.copy(
        typeEdit = LoadEditData(chart.diagnostic.type, chart.load?.curve?.type ?: SensorType.Unknown.value,
            chart.load?.automatic)
    )
}

fun DiagnosticModel.setEditDiagnosticType(type: DiagnosticType) {
    val edit = _state.value.typeEdit ?: return
    _state.value = _state.value.copy(
        typeEdit = edit.copy(type.value, formatter.getSensorTypeForDiagnosticType(type.value), null)
    )
}

/**
 * The stored load levels of the diagnostic type, or the default ones while none are stored.
 */
fun DiagnosticModel.suggestLoadLevels(diagnosticType: Int): List<LoadLevelEntity> =
    _state.value.loadLevels.ifEmpty { suggestLoadLevels(_state.value.settings.useImperial) }
        .filter { it.type == diagnosticType }

fun DiagnosticModel.setTypeEditLoad(loadLevel: LoadLevelEntity) {
    _state.value = _state.value.copy(typeEdit = _state.value.typeEdit?.copy(loadLevel = loadLevel))
}

fun DiagnosticModel.cancelTypeEdit() {
    _state.value = _state.value.copy(typeEdit = null)
}

/**
 * Takes type and load level into the new chart; the load then follows the level's steps.
 */
fun DiagnosticModel.confirmTypeEdit() {
    val edit = _state.value.typeEdit ?: return
    val level = edit.loadLevel ?: return
    val chart = _state.value.chart
    val diagnostic = chart.diagnostic.copy(type = edit.diagnosticType, loadlevelname = level.name,
        startload = level.startload, stepload = level.stepload, interval = level.interval, pause = level.pause)
    val curve = CurveEntity(kind = SensorKind.MANUALLY.value, type = edit.sensorType, isload = true,
        color = Color.Black.toArgb(), title = "", sensor = "")
    _state.value = _state.value.copy(
        typeEdit = null,
        chart = chart.copy(diagnostic = diagnostic, load = LoadData(curve, automatic = level))
    )
}

fun DiagnosticModel.onStartClicked() {
    val status = _state.value
    val chart = status.chart.copy(
        diagnostic = status.chart.diagnostic.copy(creation = repository.currentTimeSec)
    )
    viewModelScope.launch { onStartMeasure(status.persons.current, chart, status.persons) }
}

/**
 * Starts the clock of the measurement; each tick moves the chart's end and the load steps.
 */
fun DiagnosticModel.startTimer() {
    measureTimer?.cancel()
    measureStartMs = repository.getCurrentTimeMs()
    measureTimer = viewModelScope.launch {
        while (isActive) {
            onMeasureTick()
            delay(MEASURE_TICK_MS)
        }
    }
}

/**
 * Tenths of a second since the running measurement started, 0 when none runs.
 */
val DiagnosticModel.currentDurationDec: Int
    get() = if (_state.value.measureRunning) ((repository.getCurrentTimeMs() - measureStartMs) / 100).toInt() else 0

/**
 * The chart's length for a time: the next full minute, shown in minutes from ten minutes on.
 */
private fun roundDuration(time: Int) = (time / 600 + 1) * 600

/**
 * A finished chart ends with the whole duration unit (second or minute) of its last time, as the
 * diagram counts whole units.
 */
private fun ChartData.withEnd(time: Int): ChartData {
    val unit = if (time > 6000) 600 else 10
    return copy(duration = ((time + unit - 1) / unit).coerceAtLeast(1) * unit, durationUnit = unit)
}

private fun DiagnosticModel.onMeasureTick() {
    val status = _state.value
    if (!status.measureRunning) return
    val time = currentDurationDec
    val chart = status.chart
    val load = chart.load?.let { load -> load.automatic?.let { stepAutomaticLoad(load, it, time) } ?: load }
    val duration = roundDuration(time)
    _state.value = status.copy(
        chart = chart.copy(load = load, duration = duration, durationUnit = if (duration > 6000) 600 else 10)
    )
    // Auto stop after the maximum duration, or after the maximum time past the load collapse.
    val collapse = getLoadCollapse(chart)
    if (time / 10 >= ModelConstants.MAXIMUM_AUTO_DURATION ||
        (collapse != null && (time - collapse.time) * 100L >= ModelConstants.MAXIMUM_LC_DURATION_MS)) {
        launchCatching { stopMeasure() }
    }
}

/**
 * The load of the level at the time: no load during the pause, then the start load, raised by
 * the step load after each load step of the chart. Each switch beeps; so do the last three
 * seconds before it.
 */
private fun DiagnosticModel.stepAutomaticLoad(load: LoadData, level: LoadLevelEntity, time: Int): LoadData {
    val interval = _state.value.chart.loadStepDuration
    val step = (time - level.pause) / interval
    val switchTime = if (time < level.pause) 0 else level.pause + step * interval
    val value = if (time < level.pause) SensorConstants.LOAD_PAUSE else level.startload + step * level.stepload
    val remaining = ((if (time < level.pause) level.pause else switchTime + interval) - time + 9) / 10
    var result = load.copy(countDown = formatter.formatSeconds(remaining, true))
    if (value != load.currentValue) {
        if (load.currentValue != SensorConstants.LOAD_UNKNOWN) viewModelScope.launch { beepForSwitch(true) }
        result = result.copy(currentValue = value, values = load.values + PointEntity(time = switchTime, value = value))
    } else if (remaining in 1..3 && remaining != load.lastBeep) {
        viewModelScope.launch { beepForSwitch(false) }
        result = result.copy(lastBeep = remaining)
    }
    return result
}

/**
 * Simulated sensors for the test account: their values reach the chart as real sensor values do.
 */
fun DiagnosticModel.startSimulator() {
    simulatorJob?.cancel()
    simulatorJob = viewModelScope.launch {
        while (isActive) {
            delay(MEASURE_TICK_MS)
            val steps = _state.value.chart.load?.values?.count { it.value > 0 } ?: 0
            for (simulator in _state.value.simulators) {
                val value = when (simulator.entity.type) {
                    SensorType.MuscleOxygen.value -> (700 - 40 * steps + Random.nextInt(-10, 11)).coerceIn(50, 1000)
                    SensorType.HeartRate.value -> (80 + 12 * steps + Random.nextInt(-2, 3)).coerceIn(40, 200)
                    else -> continue
                }
                onSensorValue(simulator.entity.address, value)
            }
        }
    }
}

/**
 * A value arrived from the sensor with this address: it becomes the sensor's and its lines'
 * current value, and a point of those lines while a measurement runs.
 */
internal fun DiagnosticModel.onSensorValue(address: String, value: Int) {
    val status = _state.value
    val time = currentDurationDec
    val lines = status.chart.lines.map { line ->
        if (line.sensorAddress != address) line
        else line.copy(
            currentValue = value,
            values = if (status.measureRunning) setPoint(line.values, time, value) else line.values
        )
    }
    fun List<SensorData>.update() = map { if (it.entity.address == address) it.copy(value = value) else it }
    _state.value = status.copy(
        chart = status.chart.copy(lines = lines), sensors = status.sensors.update(), simulators = status.simulators.update()
    )
}

/**
 * The points with the value at the time, in time order; a point at the same time is replaced.
 */
private fun setPoint(values: List<PointEntity>, time: Int, value: Int): List<PointEntity> =
    (values.filter { it.time != time } + PointEntity(values.firstOrNull()?.curveid ?: 0, time, value)).sortedBy { it.time }

fun DiagnosticModel.onMeasureClicked() = setAskStopMeasure(true)

fun DiagnosticModel.setAskStopMeasure(ask: Boolean) {
    _state.value = _state.value.copy(askStopMeasure = ask)
}

fun DiagnosticModel.onStopMeasure() {
    launchCatching { stopMeasure() }
}

/**
 * Stops timer, simulator and sensors, then saves the chart and lists it on the person.
 */
internal suspend fun DiagnosticModel.stopMeasure() {
    if (!_state.value.measureRunning) return
    val time = currentDurationDec
    measureTimer?.cancel()
    simulatorJob?.cancel()
    getPlatform().keepScreenOn(false)
    val status = _state.value
    val chart = status.chart.copy(load = status.chart.load?.copy(countDown = "")).withEnd(time)
    _state.value = status.copy(measureRunning = false, askStopMeasure = false, chart = chart)
    for (line in chart.lines) {
        if (line.curve.kind == SensorKind.BLUETOOTHLE.value && line.sensorAddress.isNotEmpty()) {
            bleHandler.sendStartStop(line.sensorAddress, false)
        }
    }
    val saved = repository.saveDiagnostic(chart, _state.value.settings.directUpload, getCredentials())
    _state.value = _state.value.copy(chart = saved)
    reloadPersonDiagnostics()
}

private suspend fun DiagnosticModel.reloadPersonDiagnostics() {
    _state.value.persons.current?.let { loadCurrentPerson(it.person) }
}

/**
 * While measuring, the load follows the pressed load collapse; without a load the measurement
 * asks to stop.
 */
fun DiagnosticModel.onLoadCollapseClicked() {
    val chart = _state.value.chart
    val load = chart.load ?: return setAskStopMeasure(true)
    setLoadValue(chart, load, SensorConstants.LOAD_COLLAPSE)
}

/**
 * While measuring the value holds from now on and the automatic steps end; on a stored chart it
 * holds from the chart position on and the chart is saved.
 */
private fun DiagnosticModel.setLoadValue(chart: ChartData, load: LoadData, value: Int) {
    if (_state.value.measureRunning) {
        val newLoad = load.copy(currentValue = value, countDown = "", automatic = null,
            values = setPoint(load.values, currentDurationDec, value))
        _state.value = _state.value.copy(chart = chart.copy(load = newLoad))
    } else {
        val newLoad = load.copy(values = setPoint(load.values, chart.timePositionDsec.coerceAtLeast(0), value))
        saveChart(chart.copy(load = newLoad))
    }
}

private fun DiagnosticModel.saveChart(chart: ChartData) {
    _state.value = _state.value.copy(chart = chart)
    if (chart.isNew) return
    launchCatching {
        val saved = repository.saveDiagnostic(chart, _state.value.settings.directUpload, getCredentials())
        _state.value = _state.value.copy(chart = saved)
    }
}

/**
 * The load type of the chart, from its load or else from its diagnostic type.
 */
val DiagnosticModel.currentLoadType: Int
    get() = _state.value.chart.let { it.load?.curve?.type ?: formatter.getSensorTypeForDiagnosticType(it.diagnostic.type) }

val DiagnosticModel.loadTypeStringResource: StringResource
    get() = formatter.getSensorTypeNameResource(currentLoadType)

fun DiagnosticModel.getLoadUnitStringResource(): StringResource = formatter.getSensorValueUnitResource(currentLoadType)

/**
 * The value of a curve at the chart position, or its current value while measuring.
 */
private fun DiagnosticModel.getValueAt(values: List<PointEntity>, currentValue: Int): Int {
    val chart = _state.value.chart
    if (_state.value.measureRunning || chart.timePositionDsec < 0) return currentValue
    return values.lastOrNull { it.time <= chart.timePositionDsec }?.value ?: currentValue
}

private fun DiagnosticModel.getLoadAt(load: LoadData): Int = getValueAt(load.values, load.currentValue)

fun DiagnosticModel.onLoadClicked(load: LoadData) {
    _state.value = _state.value.copy(loadEdit = formatter.formatLoadValue(load, getLoadAt(load)))
}

fun DiagnosticModel.suggestLoadValues(): List<String> {
    val edit = _state.value.loadEdit ?: return emptyList()
    if (currentLoadType != SensorType.TreadmillSpeedControl.value) return emptyList()
    return formatter.suggestTreadmillSpeedLoadValues(formatter.parseLoadEditValue(currentLoadType, edit).coerceAtLeast(0))
}

fun DiagnosticModel.setLoadEditValue(text: String) {
    _state.value = _state.value.copy(loadEdit = text)
}

fun DiagnosticModel.applyLoadEdit() {
    val edit = _state.value.loadEdit ?: return
    _state.value = _state.value.copy(loadEdit = null)
    val chart = _state.value.chart
    val load = chart.load ?: return
    setLoadValue(chart, load, formatter.parseLoadEditValue(load.curve.type, edit.trim()))
}

fun DiagnosticModel.cancelLoadEdit() {
    _state.value = _state.value.copy(loadEdit = null)
}

/**
 * Opens the value input for a line, at the current time while measuring or else at the chart
 * position.
 */
fun DiagnosticModel.onLineChipClicked(line: LineData) {
    val chart = _state.value.chart
    val time = if (_state.value.measureRunning) currentDurationDec else chart.timePositionDsec.coerceAtLeast(0)
    val value = line.values.firstOrNull { it.time == time }?.value
    _state.value = _state.value.copy(
        lineValueEdit = LineValueEditData(line, formatDuration(time),
            value?.let { formatter.formatSensorValue(line.curve.type, it) } ?: "")
    )
}

fun DiagnosticModel.setManuallyInputTime(text: String) {
    _state.value = _state.value.copy(lineValueEdit = _state.value.lineValueEdit?.copy(time = text))
}

fun DiagnosticModel.setManuallyInputValue(text: String) {
    _state.value = _state.value.copy(lineValueEdit = _state.value.lineValueEdit?.copy(value = text))
}

fun DiagnosticModel.cancelLineValueEdit() {
    _state.value = _state.value.copy(lineValueEdit = null)
}

fun DiagnosticModel.confirmLineValueEdit() {
    val edit = _state.value.lineValueEdit ?: return
    try {
        val value = formatter.parseSensorValue(edit.lineData.curve.type, edit.value.trim()) ?: return
        val time = formatter.parseDuration(edit.time.trim())
        val chart = _state.value.chart
        val lines = chart.lines.map { line ->
            if (line.curve != edit.lineData.curve) line
            else line.copy(values = setPoint(line.values, time, value))
        }
        _state.value = _state.value.copy(lineValueEdit = null)
        saveChart(chart.copy(lines = lines))
    } catch (e: Exception) {
        _state.value = _state.value.copy(lineValueEdit = edit.copy(message = exceptionMessage(e)))
    }
}

/**
 * Moves the chart position to the time under the x coordinate of the diagram.
 */
fun DiagnosticModel.setChartPosition(x: Float) {
    val chart = _state.value.chart
    val positions = _state.value.diagramPositions
    val time = ((x - positions.leftX) / positions.xFactor * chart.durationUnit).roundToInt()
    _state.value = _state.value.copy(chart = chart.copy(timePositionDsec = time.coerceIn(0, chart.duration)))
}

fun DiagnosticModel.hasValidChartPosition(): Boolean =
    _state.value.chart.let { it.timePositionDsec > 0 && it.timePositionDsec <= it.duration }

fun DiagnosticModel.formatChartPositionsTime(): String =
    formatter.formatDuration(_state.value.chart.timePositionDsec, _state.value.chart.durationUnit)

/**
 * Rulers and x factor of the last drawn diagram; equal values leave the state as it is.
 */
var DiagnosticModel.diagramPositions: DiagramPositions
    get() = _state.value.diagramPositions
    set(value) {
        _state.value = _state.value.copy(diagramPositions = value)
    }

/**
 * Settings of the drawn diagram; the printed one is filled white.
 */
@Composable
fun DiagnosticModel.getDiagramSettings(forPrint: Boolean = true): DiagramSettings =
    DiagramSettings(background = if (forPrint) Color.White else null, defaultLogo = imageResource(Res.drawable.logo))

@Composable
fun DiagnosticModel.getLineValue(line: LineData): String =
    formatter.getSensorValueText(line.curve.type, getValueAt(line.values, line.currentValue), false)

@Composable
fun DiagnosticModel.getLoadValueText(load: LoadData, forceFraction: Boolean): String =
    formatter.getLoadValueText(load, getLoadAt(load), forceFraction)

@Composable
fun DiagnosticModel.getSensorTypeText(type: Int): String = formatter.getSensorTypeName(type)

@Composable
fun DiagnosticModel.getDiagnosticTypeText(type: Int): String = formatter.getDiagnosticTypeText(type)

fun DiagnosticModel.getDiagnosticTypeImageResource(type: Int): DrawableResource? = when (type) {
    DiagnosticType.ERGOMETER.value -> Res.drawable.bike
    DiagnosticType.TREADMILL.value -> Res.drawable.running
    DiagnosticType.ROWING.value -> Res.drawable.rowing
    DiagnosticType.CROSSTRAINER.value -> Res.drawable.crosstrainer
    else -> null
}

/**
 * Manually entered lines and lactate have single values, drawn as dots.
 */
fun DiagnosticModel.isDiscontinuousCurve(curve: CurveEntity): Boolean =
    curve.kind == SensorKind.MANUALLY.value || isDiscontinuousCurve(curve.type)

fun DiagnosticModel.isDiscontinuousCurve(type: Int): Boolean = type == SensorType.Lactate.value

/**
 * Shows a stored diagnostic in the Diagram screen, its length from its last point.
 */
fun DiagnosticModel.openDiagnostic(diagnostic: DiagnosticEntity) {
    launchCatching {
        val chart = repository.loadChart(diagnostic.id)
        val end = (chart.lines.flatMap { it.values } + chart.load?.values.orEmpty()).maxOfOrNull { it.time } ?: 0
        val opened = chart.withEnd(end)
        _state.value = _state.value.copy(
            message = null, measureRunning = false, chart = opened.copy(zones = domainModel.calculateZones(opened))
        )
        navController.navigate(Screen.Diagram.name)
    }
}

fun DiagnosticModel.askRemoveDiagnostic() {
    _state.value = _state.value.copy(
        persons = _state.value.persons.copy(diagnosticToRemove = _state.value.chart.diagnostic)
    )
}

fun DiagnosticModel.cancelRemoveDiagnostic() {
    _state.value = _state.value.copy(persons = _state.value.persons.copy(diagnosticToRemove = null))
}

/**
 * Moves the diagnostic into the waste basket (delete = true) or restores it from there. A deleted
 * diagnostic leaves the Diagram screen.
 */
fun DiagnosticModel.removeDiagnostic(diagnostic: DiagnosticEntity, delete: Boolean) {
    launchCatching {
        repository.removeDiagnostic(diagnostic, delete, _state.value.settings.directUpload, getCredentials())
        cancelRemoveDiagnostic()
        reloadPersonDiagnostics()
        if (delete) navController.navigateUp()
    }
}

fun DiagnosticModel.uploadDiagnostic(diagnostic: DiagnosticEntity) {
    launchCatching {
        repository.uploadDiagnostic(diagnostic, getCredentials())
        reloadPersonDiagnostics()
    }
}

/**
 * Back on the Diagram screen asks first while measuring.
 */
fun DiagnosticModel.onDiagnosticBackHandler() {
    if (_state.value.measureRunning) setAskStopMeasure(true) else navController.navigateUp()
}

/**
 * Index of the last point at or before the time, 0 when there is none.
 */
fun DiagnosticModel.findIndexForTime(values: List<PointEntity>, time: Int): Int =
    values.indexOfLast { it.time <= time }.coerceAtLeast(0)

/**
 * The load reached at the time: the last completed step plus the part of the next step done by
 * then. With last, the step ending exactly at the time (the load collapse) is not counted.
 */
fun DiagnosticModel.getCalculatedLoadAtTime(values: List<PointEntity>, time: Int, duration: Int, last: Boolean = false): Int {
    val steps = values.filter { it.value > 0 && (it.time < time || (!last && it.time == time)) }
    val current = steps.lastOrNull() ?: return 0
    val previous = steps.getOrNull(steps.size - 2) ?: return current.value
    val part = min(time - current.time, duration).toFloat() / duration.coerceAtLeast(1)
    return previous.value + ((current.value - previous.value) * part).roundToInt()
}

/**
 * A load step lasts the diagnostic's interval, or 3000 without one (as in DomainModel5Zones).
 */
internal val ChartData.loadStepDuration: Int
    get() = if (diagnostic.interval > 0) diagnostic.interval else 3000

fun DiagnosticModel.getLoadCollapse(chart: ChartData): PointEntity? =
    chart.load?.values?.firstOrNull { it.value == SensorConstants.LOAD_COLLAPSE }

fun DiagnosticModel.getMaximumHeartRateValue(chart: ChartData): Int =
    chart.lines.filter { it.curve.type == SensorType.HeartRate.value }
        .flatMap { it.values }.maxOfOrNull { it.value } ?: SensorConstants.SENSOR_OFFLINE

fun DiagnosticModel.openThresholdDropdown() {
    _state.value = _state.value.copy(thresholdDropdownExpanded = true)
}

fun DiagnosticModel.cancelThresholdDropdown() {
    _state.value = _state.value.copy(thresholdDropdownExpanded = false)
}
