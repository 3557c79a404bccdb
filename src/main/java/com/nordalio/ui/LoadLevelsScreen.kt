/*
 * Shows a DiagnosticModel's load levels as a list of cards and opens dialogs to create, edit or
 * remove a level, all driven by the model's observed state. LoadLevelsScreen reads the state and
 * shows the message and the list section. When state.loadLevelToRemove or state.loadLevelEdit is
 * non-null, it also stacks the matching dialog over the list. Every user action is forwarded to a
 * model method, and these composables keep no state of their own. A dialog therefore goes away
 * only when the model clears the state field that opened it. Loads and durations are formatted
 * through viewModel.formatter, using the sensor type derived from each level's diagnostic type.
 */
package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.data.LoadLevelEditData
import com.nordalio.database.LoadLevelEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.ask_remove_load_level
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.edit
import nordalio.composeapp.generated.resources.interval
import nordalio.composeapp.generated.resources.interval_shortcut
import nordalio.composeapp.generated.resources.load_level
import nordalio.composeapp.generated.resources.load_levels
import nordalio.composeapp.generated.resources.name
import nordalio.composeapp.generated.resources.ok
import nordalio.composeapp.generated.resources.pause
import nordalio.composeapp.generated.resources.remove
import nordalio.composeapp.generated.resources.remove_load_level
import nordalio.composeapp.generated.resources.start_load
import nordalio.composeapp.generated.resources.step_load
import nordalio.composeapp.generated.resources.step_load_shortcut

/**
 * Box draws its children in declaration order, so the dialogs declared after the Column appear
 * above the list. If both state fields are set, both dialogs are composed, with the edit dialog
 * last.
 */
@Composable
fun LoadLevelsScreen(viewModel: DiagnosticModel) {
    // Reading through the State delegate makes this composable recompose whenever viewModel.state
    // gets a new value.
    val state by viewModel.state

    Box {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(state.message, Modifier.padding(vertical = 4.dp))

            LoadLevelsSection(viewModel)
        }

        // The dialog gets the entity stored in state, so it keeps showing the level chosen by
        // askRemoveLoadLevel even if the list changes meanwhile.
        state.loadLevelToRemove?.let {
            RemoveLoadLevelDialog(viewModel, it)
        }

        state.loadLevelEdit?.let {
            EditLoadLevelDialog(viewModel, it)
        }
    }
}

/**
 * The title, button and list are emitted straight into the caller's layout with no container of
 * their own. In LoadLevelsScreen they land in the Column, below the message.
 */
@Composable
fun LoadLevelsSection(viewModel: DiagnosticModel) {
    val state by viewModel.state

    val loadLevels = state.loadLevels

    ListTitle(stringResource(Res.string.load_levels))

    // The button only calls startCreateLoadLevel. Any dialog that follows appears only through the
    // state the model sets.
    FloatingActionButton(onClick = {
        viewModel.startCreateLoadLevel()
    }, backgroundColor = MaterialTheme.colors.primary, contentColor = MaterialTheme.colors.onPrimary) {
        Icon(Icons.Filled.Add, contentDescription = null)
    }

    // With no levels only the title and the add button are shown. The lazy list is
    // skipped.
    if (loadLevels.isNotEmpty()) {
        LazyColumnScrollable(Modifier.fillMaxSize(), PaddingValues(vertical = 8.dp)) {
            // Items are addressed by index into the list read from the current state, with no key,
            // so entries are matched by position across recompositions.
            items(loadLevels.size) { index ->
                LoadLevelListEntry(viewModel, loadLevels[index])
            }
        }
    }
}

/**
 * Draws one level as a card. The header row holds the edit icon, the type text, an optional type
 * icon, the name and the delete icon. Below it are start load, step load, interval and pause, laid
 * out by the available width.
 */
@Composable
fun LoadLevelListEntry(viewModel: DiagnosticModel, data: LoadLevelEntity) {
    Card(Modifier.padding(6.dp).fillMaxWidth(), elevation = 10.dp) {
        Column(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(6.dp)) {
                Icon(Icons.Filled.Edit, stringResource(Res.string.edit), Modifier.padding(horizontal = 6.dp).height(18.dp).clickable {
                    viewModel.startEditLoadLevel(data)
                }, tint = MaterialTheme.colors.primary)

                Text(viewModel.getDiagnosticTypeText(data.type), Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.body2)

                // When the model returns no image for the type, no icon is drawn and the name
                // follows the type text directly.
                viewModel.getDiagnosticTypeImageResource(data.type)?.let { image ->
                    Icon(vectorResource(image), viewModel.getDiagnosticTypeText(data.type), Modifier.padding(horizontal = 6.dp).height(18.dp))
                }

                Text(data.name, Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.body2)

                // The Spacer is the only weighted child of this row, so it takes all width left
                // over and pushes the delete icon to the right edge.
                Spacer(Modifier.weight(.2f))

                Icon(Icons.Filled.Delete, stringResource(Res.string.remove), Modifier.padding(horizontal = 6.dp).height(18.dp).clickable {
                    viewModel.askRemoveLoadLevel(data)
                }, tint = MaterialTheme.colors.primary)
            }

            BoxWithConstraints {
                // The sensor type follows from the level's diagnostic type and is passed with both
                // load values, so start and step load are formatted alike.
                val sensorType = viewModel.formatter.getSensorTypeForDiagnosticType(data.type)

                // Wide layouts show label and value in one row, narrow ones put the values below the labels
                if (maxWidth > 640.dp) {
                    Row(Modifier.padding(6.dp)) {
                        // All four texts carry weight 0.3f, so they split the row equally. On an
                        // 800dp row each gets a quarter, 200dp including its padding, whatever its
                        // text length.
                        Text(stringResource(Res.string.start_load) + " " + viewModel.formatter.getSensorValueText(sensorType, data.startload, false), Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                        Text(stringResource(Res.string.step_load) + " " + viewModel.formatter.getSensorValueText(sensorType, data.stepload, false), Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                        // A zero or negative interval gives an empty text, which still takes its
                        // quarter and keeps the pause column in place. The same holds for pause
                        // below.
                        Text(if (data.interval > 0) stringResource(Res.string.interval) + " " + viewModel.formatter.getDurationText(data.interval, 600) else "", Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                        Text(if (data.pause > 0) stringResource(Res.string.pause) + " " + viewModel.formatter.getDurationText(data.pause, 10) else "", Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                    }
                } else {
                    Column {
                        Row(Modifier.padding(6.dp)) {
                            Text(stringResource(Res.string.start_load), Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                            Text(stringResource(Res.string.step_load), Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                            // The labels use the same > 0 checks as the values row below, so an
                            // omitted interval or pause hides both label and value and the two
                            // rows stay aligned.
                            Text(if (data.interval > 0) stringResource(Res.string.interval) else "", Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                            Text(if (data.pause > 0) stringResource(Res.string.pause) else "", Modifier.padding(horizontal = 4.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                        }
                        Row(Modifier.padding(6.dp)) {
                            Text(viewModel.formatter.getSensorValueText(sensorType, data.startload, false), Modifier.padding(horizontal = 8.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                            Text(viewModel.formatter.getSensorValueText(sensorType, data.stepload, false), Modifier.padding(horizontal = 8.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                            Text(if (data.interval > 0) viewModel.formatter.getDurationText(data.interval, 600) else "", Modifier.padding(horizontal = 8.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                            Text(if (data.pause > 0) viewModel.formatter.getDurationText(data.pause, 10) else "", Modifier.padding(horizontal = 8.dp).weight(0.3f), style = MaterialTheme.typography.body2)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Chip is experimental in Compose Material, hence the opt-in. Each edit goes to a model setter,
 * and the updated values come back as a new data argument on recomposition.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun EditLoadLevelDialog(
    viewModel: DiagnosticModel,
    data: LoadLevelEditData
) {
    BaseDialog(Res.string.load_level, onCancel = {
        viewModel.cancelEditLoadLevel()
    }) {
        val radioOptions = viewModel.diagnosticTypes

        MessageText(data.message, Modifier.padding(vertical = 4.dp))

        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            radioOptions.forEach {
                // A chip counts as selected when its entry's value equals data.type. The selected
                // chip fills with the primary colour and draws its text and border in the
                // background colour, and the others do the reverse.
                val isSelected = (data.type == it.value)
                val borderColor = if (isSelected) MaterialTheme.colors.background else MaterialTheme.colors.primary
                val fillColor = if (isSelected) MaterialTheme.colors.primary else MaterialTheme.colors.background

                Chip(
                    onClick = {
                        viewModel.setEditLoadLevelType(it)
                    },
                    modifier = Modifier.padding(4.dp),
                    border = BorderStroke(ChipDefaults.OutlinedBorderSize, borderColor),
                    colors = ChipDefaults.chipColors(
                        backgroundColor = fillColor,
                        contentColor = borderColor
                    )
                ) {
                    val typeName = viewModel.getDiagnosticTypeText(it.value)

                    // As in the list card, a type without an image gets a text-only chip.
                    viewModel.getDiagnosticTypeImageResource(it.value)?.let { image ->
                        Icon(vectorResource(image), typeName, Modifier.padding(horizontal = 6.dp).height(18.dp))
                    }

                    Text(
                        text = typeName,
                        color = borderColor,
                        style = MaterialTheme.typography.body1.merge()
                    )
                }

            }
        }

        FlowRow(Modifier.fillMaxWidth(1f)) {
            // All five fields sit in a FlowRow, so on narrow dialogs they wrap onto further lines
            // instead of being squeezed.
            InputTextField(Res.string.name, data.name, { viewModel.setLoadLevelEditName(it) }, false, keyboardType = KeyboardType.Text, modifier = Modifier.padding(4.dp).width(150.dp))

            // Each number field reports edits to its own setter. The second callback is left empty
            // for all four fields.
            NumberTextField(Res.string.start_load, data.startload, { viewModel.setLoadLevelEditStartLoad(it) }, {}, modifier = Modifier.padding(4.dp).width(92.dp), keyboardType = KeyboardType.Decimal)

            NumberTextField(Res.string.step_load_shortcut, data.stepload, { viewModel.setLoadLevelEditStepLoad(it) }, {}, modifier = Modifier.padding(4.dp).width(92.dp), keyboardType = KeyboardType.Decimal)

            NumberTextField(Res.string.interval_shortcut, data.interval, { viewModel.setLoadLevelEditInterval(it) }, {}, modifier = Modifier.padding(4.dp).width(92.dp), keyboardType = KeyboardType.Decimal)

            NumberTextField(Res.string.pause, data.pause, { viewModel.setLoadLevelEditPause(it) }, {}, modifier = Modifier.padding(4.dp).width(92.dp), keyboardType = KeyboardType.Decimal)
        }

        // Save and cancel only notify the model. The dialog stays open until state.loadLevelEdit
        // is cleared, and data.message at the top shows whatever message the model places in the
        // edit data.
        OkCancel(Res.string.close_dialog, onCancel = {
            viewModel.cancelEditLoadLevel()
        }, okText = Res.string.ok, onOk = {
            viewModel.saveEditLoadLevel()
        })
    }
}

/**
 * Asks for confirmation before removing a level, naming it by type text and name as in the list.
 */
@Composable
fun RemoveLoadLevelDialog(viewModel: DiagnosticModel, data: LoadLevelEntity) {
    // Dismissing the dialog and pressing the close button both call cancelRemoveLoadLevel, so the
    // two paths leave the same state.
    BaseDialog(Res.string.remove_load_level, onCancel = {
        viewModel.cancelRemoveLoadLevel()
    }) {
        Text(stringResource(Res.string.ask_remove_load_level), Modifier.padding(8.dp), fontWeight = FontWeight.Bold)

        Text(viewModel.getDiagnosticTypeText(data.type) + " " + data.name, Modifier.padding(8.dp))

        OkCancel(Res.string.close_dialog, onCancel = {
            viewModel.cancelRemoveLoadLevel()
        }, okText = Res.string.ok, onOk = {
            viewModel.removeLoadLevel(data)
        })
    }
}
