/*
 * Load levels are edited through a nullable loadLevelEdit in the model's state, which holds the
 * text fields of the open dialog. startEditLoadLevel fills it, the setters change it only while it
 * is set, and saveEditLoadLevel parses it back, stores it through the repository and clears it.
 * Removal takes two steps: askRemoveLoadLevel records the level to confirm, then removeLoadLevel
 * or cancelRemoveLoadLevel clears it.
 */
package com.nordalio.model

import com.nordalio.data.DiagnosticType
import com.nordalio.data.LoadLevelEditData
import com.nordalio.database.LoadLevelEntity

/**
 * A new load level, ergometer by default, with the entity's default interval and pause.
 */
fun DiagnosticModel.startCreateLoadLevel() =
    startEditLoadLevel(LoadLevelEntity(name = "", type = DiagnosticType.ERGOMETER.value, startload = 0, stepload = 0))

/**
 * Loads are edited in the formatter's units of the type's sensor (W, km/h or mph), the interval
 * as m:ss and the pause in seconds.
 */
fun DiagnosticModel.startEditLoadLevel(level: LoadLevelEntity) {
    val sensorType = formatter.getSensorTypeForDiagnosticType(level.type)
    // The pause is divided by 10 with integer division, so a stored 305 shows as "30" and saves
    // back as 300.
    _state.value = _state.value.copy(
        loadLevelEdit = LoadLevelEditData(
            level.id, level.type, level.name,
            formatter.formatSensorValue(sensorType, level.startload),
            formatter.formatSensorValue(sensorType, level.stepload),
            formatDuration(level.interval),
            (level.pause / 10).toString()
        )
    )
}

private fun DiagnosticModel.setLoadLevelEdit(change: (LoadLevelEditData) -> LoadLevelEditData) {
    // Without an open edit the setters do nothing, so input arriving after a save or cancel does
    // not reopen the dialog.
    val edit = _state.value.loadLevelEdit ?: return
    _state.value = _state.value.copy(loadLevelEdit = change(edit))
}

fun DiagnosticModel.setEditLoadLevelType(type: DiagnosticType) = setLoadLevelEdit { it.copy(type = type.value) }

fun DiagnosticModel.setLoadLevelEditName(text: String) = setLoadLevelEdit { it.copy(name = text) }

fun DiagnosticModel.setLoadLevelEditStartLoad(text: String) = setLoadLevelEdit { it.copy(startload = text) }

fun DiagnosticModel.setLoadLevelEditStepLoad(text: String) = setLoadLevelEdit { it.copy(stepload = text) }

fun DiagnosticModel.setLoadLevelEditInterval(text: String) = setLoadLevelEdit { it.copy(interval = text) }

fun DiagnosticModel.setLoadLevelEditPause(text: String) = setLoadLevelEdit { it.copy(pause = text) }

/**
 * Stores the edited level; empty loads count as 0. A load the formatter cannot parse leaves the
 * dialog open with the error.
 */
fun DiagnosticModel.saveEditLoadLevel() {
    val edit = _state.value.loadLevelEdit ?: return
    // The edit's current type is used, and the type setter does not reformat the load text, so
    // that text is parsed in the new type's units.
    val sensorType = formatter.getSensorTypeForDiagnosticType(edit.type)
    val level = try {
        LoadLevelEntity(
            edit.id, edit.name.trim(), edit.type,
            formatter.parseSensorValue(sensorType, edit.startload.trim()) ?: 0,
            formatter.parseSensorValue(sensorType, edit.stepload.trim()) ?: 0,
            formatter.parseDuration(edit.interval.trim()),
            formatter.parseInt(edit.pause.trim()) * 10
        )
    } catch (e: NumberFormatException) {
        // The error is kept in the edit so the dialog stays open, and the return skips the save.
        setLoadLevelEdit { it.copy(message = exceptionMessage(e)) }
        return
    }
    launchCatching {
        // The repository's returned list replaces loadLevels, and if saveLoadLevel throws, this
        // assignment is skipped and the edit stays open.
        _state.value = _state.value.copy(loadLevels = repository.saveLoadLevel(level), loadLevelEdit = null)
    }
}

fun DiagnosticModel.cancelEditLoadLevel() {
    _state.value = _state.value.copy(loadLevelEdit = null)
}

fun DiagnosticModel.askRemoveLoadLevel(level: LoadLevelEntity) {
    _state.value = _state.value.copy(loadLevelToRemove = level)
}

fun DiagnosticModel.removeLoadLevel(level: LoadLevelEntity) {
    launchCatching {
        // The returned list replaces loadLevels and clears the pending confirmation in one state
        // update.
        _state.value = _state.value.copy(loadLevels = repository.removeLoadLevel(level), loadLevelToRemove = null)
    }
}

fun DiagnosticModel.cancelRemoveLoadLevel() {
    _state.value = _state.value.copy(loadLevelToRemove = null)
}
