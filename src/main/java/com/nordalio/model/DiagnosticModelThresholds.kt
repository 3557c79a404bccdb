package com.nordalio.model

import androidx.compose.runtime.Composable
import com.nordalio.data.ChartData
import com.nordalio.data.LineData
import com.nordalio.data.SensorType
import com.nordalio.data.ThresholdEditData
import com.nordalio.data.ThresholdType
import com.nordalio.database.ThresholdEntity
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.stringResource

/**
 * Thresholds go to the backend at once when direct upload is on, except for the test account.
 */
private val DiagnosticModel.uploadThresholds: Boolean
    get() = _state.value.settings.directUpload && !isTestAccount()

fun DiagnosticModel.containsAllThresholds(): Boolean = domainModel.containsAllThresholds(_state.value.chart.thresholds)

/**
 * The types that fit at the chart position, between the set thresholds left and right of it.
 */
fun DiagnosticModel.getThresholdTypesForDropdown(): List<ThresholdType> {
    val chart = _state.value.chart
    val set = chart.thresholds.filter { it.time > 0 }
    return domainModel.getThresholdTypesForDropdown(
        set.lastOrNull { it.time <= chart.timePositionDsec }?.type,
        set.firstOrNull { it.time > chart.timePositionDsec }?.type
    )
}

/**
 * Adds the types of the dropdown list the chart lacks, at time 0: they count for no zone until they
 * are read from the chart or edited.
 */
fun DiagnosticModel.addThresholds() {
    val chart = _state.value.chart
    val added = domainModel.getThresholdTypesForDropdown(null, null)
        .filter { type -> chart.thresholds.none { it.type == type.value } }
        .map { ThresholdEntity(chart.diagnostic.id, it.value, 0, 0, 0) }
    val thresholds = (chart.thresholds + added).sortedWith(AddThresholdTimeComparator())
    showThresholds(chart, thresholds)
    launchCatching {
        repository.saveThresholds(chart.diagnostic.id, thresholds.toMutableList(), uploadThresholds, getCredentials())
    }
}

/**
 * Sets the threshold of the type at the chart position, with the load and heart rate there.
 */
fun DiagnosticModel.readCurrentToThreshold(type: ThresholdType) {
    cancelThresholdDropdown()
    val chart = _state.value.chart
    val time = chart.timePositionDsec
    val heartrate = chart.lines.firstOrNull { it.curve.type == SensorType.HeartRate.value && it.values.isNotEmpty() }
        ?.let { it.values[findIndexForTime(it.values, time)].value } ?: 0
    val load = chart.load?.values?.let { getCalculatedLoadAtTime(it, time, chart.loadStepDuration) } ?: 0
    setThreshold(ThresholdEntity(chart.diagnostic.id, type.value, time, load, heartrate))
}

/**
 * The lines averaged over getMovingAverageDuration() points centred on each point, leaving out
 * values of 0 and below. DomainModel5Zones searches the IANS begin and end on them.
 */
internal fun DiagnosticModel.getMovingAverageLines(chart: ChartData): List<LineData> {
    val n = domainModel.getMovingAverageDuration()
    return chart.lines.map { line ->
        val v = line.values
        line.copy(values = v.mapIndexed { i, p ->
            val window = v.subList(max(i - n / 2, 0), min(i + n / 2 + 1, v.size)).filter { it.value > 0 }
            if (window.isEmpty()) p else p.copy(value = (window.sumOf { it.value }.toFloat() / window.size).roundToInt())
        })
    }
}

/**
 * Puts the threshold in place of the one of its type; an IANS brings its begin, end and the
 * development end along. The zones follow, then the thresholds are stored.
 */
private fun DiagnosticModel.setThreshold(threshold: ThresholdEntity) {
    val chart = _state.value.chart.let { it.copy(movingAvgLines = getMovingAverageLines(it)) }
    val thresholds = (chart.thresholds.filter { it.type != threshold.type } + threshold)
        .sortedWith(AddThresholdTimeComparator()).toMutableList()
    val extra = domainModel.calculateExtraZones(chart, threshold, thresholds)
    val dropped = chart.thresholds.filter { old -> thresholds.none { it.type == old.type } }
    showThresholds(chart, thresholds)
    launchCatching {
        val upload = uploadThresholds
        dropped.forEach { repository.removeThreshold(it, upload, getCredentials()) }
        if (extra) repository.saveThresholds(chart.diagnostic.id, thresholds, upload, getCredentials())
        else repository.saveThreshold(threshold, upload, getCredentials())
    }
}

private fun DiagnosticModel.showThresholds(chart: ChartData, thresholds: List<ThresholdEntity>) {
    val changed = chart.copy(thresholds = thresholds)
    _state.value = _state.value.copy(chart = changed.copy(zones = domainModel.calculateZones(changed)))
}

fun DiagnosticModel.startEditThreshold(threshold: ThresholdEntity) {
    _state.value = _state.value.copy(
        thresholdEdit = ThresholdEditData(threshold.type, formatDuration(threshold.time),
            formatter.formatLoadValue(currentLoadType, threshold.loadvalue), formatter.formatHeartRate(threshold.heartrate))
    )
}

private fun DiagnosticModel.setThresholdEdit(change: (ThresholdEditData) -> ThresholdEditData) {
    _state.value = _state.value.copy(thresholdEdit = _state.value.thresholdEdit?.let(change))
}

fun DiagnosticModel.setThresholdEditTime(text: String) = setThresholdEdit { it.copy(time = text) }

fun DiagnosticModel.setThresholdEditHeartrate(text: String) = setThresholdEdit { it.copy(heartrate = text) }

fun DiagnosticModel.setThresholdEditLoad(text: String) = setThresholdEdit { it.copy(load = text) }

/**
 * Takes the typed values as the formatter reads them. A value the formatter cannot parse keeps the
 * dialog open with the error.
 */
fun DiagnosticModel.editThresholdConfirm() {
    val edit = _state.value.thresholdEdit ?: return
    val threshold = try {
        ThresholdEntity(_state.value.chart.diagnostic.id, edit.type, formatter.parseDuration(edit.time.trim()),
            formatter.parseLoadEditValue(currentLoadType, edit.load.trim()), formatter.parseHeartRate(edit.heartrate.trim()) ?: 0)
    } catch (e: NumberFormatException) {
        setThresholdEdit { it.copy(message = exceptionMessage(e)) }
        return
    }
    _state.value = _state.value.copy(thresholdEdit = null)
    setThreshold(threshold)
}

fun DiagnosticModel.cancelEditThreshold() {
    _state.value = _state.value.copy(thresholdEdit = null)
}

fun DiagnosticModel.askRemoveThreshold(threshold: ThresholdEntity) {
    _state.value = _state.value.copy(thresholdToRemove = threshold)
}

fun DiagnosticModel.removeThreshold(threshold: ThresholdEntity) {
    val chart = _state.value.chart
    _state.value = _state.value.copy(thresholdToRemove = null)
    showThresholds(chart, chart.thresholds.filter { it.type != threshold.type })
    launchCatching {
        repository.removeThreshold(threshold, uploadThresholds, getCredentials())
    }
}

fun DiagnosticModel.cancelRemoveThreshold() {
    _state.value = _state.value.copy(thresholdToRemove = null)
}

@Composable
fun DiagnosticModel.getThresholdTypeText(type: Int): String = getThresholdTypeShortcutText(type)

@Composable
fun DiagnosticModel.getThresholdTypeShortcutText(type: Int): String =
    stringResource(formatter.getThresholdTypeShortcutStringResource(type))

@Composable
fun DiagnosticModel.getHeartrateValueText(heartrate: Int): String = formatter.getHeartRateText(heartrate)

/**
 * A threshold's load in the unit of the chart's load.
 */
@Composable
fun DiagnosticModel.getLoadValueText(load: Int): String = formatter.getSensorValueText(currentLoadType, load, false)
