/*
 * Builds the Compose screen that lists the thresholds held in the view model's chart state and
 * lets the user add, edit and remove them. RangesScreen stacks a message and ThresholdSection in a
 * column, then overlays the edit and remove dialogs whenever the matching state fields are
 * non-null. Clicks in list entries and dialogs only call DiagnosticModel methods. Opening and
 * closing the dialogs therefore depends on the view model setting and clearing thresholdEdit and
 * thresholdToRemove. The edit dialog's fields show values from that state and send each change
 * straight back to the view model.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.data.ThresholdEditData
import com.nordalio.database.ThresholdEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.ask_remove_threshold
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.edit
import nordalio.composeapp.generated.resources.ok
import nordalio.composeapp.generated.resources.remove
import nordalio.composeapp.generated.resources.remove_threshold
import nordalio.composeapp.generated.resources.threshold
import nordalio.composeapp.generated.resources.thresholds
import nordalio.composeapp.generated.resources.time
import nordalio.composeapp.generated.resources.unit_beats_per_minute

@Composable
fun RangesScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state

    // The Box lets the dialogs below be drawn over the column instead of being laid out after it.
    Box {
        Column(
            Modifier.fillMaxWidth().padding(8.dp),
        ) {
            MessageText(
                state.value.message,
                Modifier.padding(vertical = 4.dp),
            )
            ThresholdSection(viewModel)
        }

        // Each dialog is composed only while its state field is non-null. The two checks are
        // independent, so nothing here stops both dialogs from appearing together.
        state.value.thresholdToRemove?.let { data ->
            RemoveThresholdDialog(viewModel, data)
        }

        state.value.thresholdEdit?.let { data ->
            EditThresholdDialog(viewModel, data)
        }

    }
}

@Composable
fun ThresholdSection(viewModel: DiagnosticModel) {
    val ranges = viewModel.state.value.chart.thresholds
    ListTitle(stringResource(Res.string.thresholds))
    // The add button is hidden once containsAllThresholds returns true. addThresholds is passed as
    // a method reference and receives no arguments from this screen.
    if (!viewModel.containsAllThresholds()) {
        FloatingActionButton(
            onClick = viewModel::addThresholds,
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary,
        ) {
            Icon(Icons.Filled.Add, contentDescription = null)
        }
    }
    // With an empty list no lazy column is composed, so only the title, and possibly the add
    // button, is shown.
    if (ranges.isNotEmpty()) {
        LazyColumnScrollable(
            modifier = Modifier.fillMaxSize(),
            PaddingValues(vertical = 8.dp),
        ) {
            // No key is given, so each list item is identified by its position rather than by the
            // threshold it shows.
            items(ranges) { range ->
                ThresholdListEntry(viewModel, range)
            }
        }
    }
}

/**
 * Shows one threshold as a card with two rows. The first row has the edit icon, the type label and
 * the delete icon. The second row has the time, heart rate and load, each formatted as text by the
 * view model.
 */
@Composable
fun ThresholdListEntry(viewModel: DiagnosticModel, data: ThresholdEntity) {
    Card(
        modifier = Modifier.padding(6.dp).fillMaxWidth(),
        elevation = 10.dp
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Row(modifier = Modifier.padding(6.dp), verticalAlignment = Alignment.Top) {
                Icon(
                    imageVector = Icons.Filled.Edit,
                    contentDescription = stringResource(Res.string.edit),
                    modifier = Modifier.padding(horizontal = 6.dp).height(18.dp).clickable {
                        // This only hands the entity to the view model. The edit dialog reads its
                        // values from state.thresholdEdit, not from this entity.
                        viewModel.startEditThreshold(data)
                    },
                    tint = MaterialTheme.colors.primary
                )
                Text(
                    viewModel.getThresholdTypeText(data.type),
                    modifier = Modifier.padding(horizontal = 8.dp),
                    style = MaterialTheme.typography.body2
                )
                // The spacer is the only weighted child in this row, so it takes all the remaining
                // width whatever its weight value is. That pushes the delete icon to the end of
                // the row.
                Spacer(modifier = Modifier.weight(0.2f))
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = stringResource(Res.string.remove),
                    modifier = Modifier.padding(horizontal = 6.dp).height(18.dp).clickable {
                        // This asks for confirmation instead of deleting; removal happens only
                        // from RemoveThresholdDialog.
                        viewModel.askRemoveThreshold(data)
                    },
                    tint = MaterialTheme.colors.primary
                )
            }
            Row(modifier = Modifier.padding(6.dp), verticalAlignment = Alignment.Top) {
                // All three texts in this row have the same 0.3 weight, so they split the row's
                // width equally.
                Text(
                    viewModel.formatDuration(data.time),
                    Modifier.padding(horizontal = 8.dp).weight(0.3f),
                    style = MaterialTheme.typography.body2
                )
                Text(
                    viewModel.getHeartrateValueText(data.heartrate),
                    Modifier.padding(horizontal = 8.dp).weight(0.3f),
                    style = MaterialTheme.typography.body2
                )
                Text(
                    viewModel.getLoadValueText(data.loadvalue),
                    Modifier.padding(horizontal = 8.dp).weight(0.3f),
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}

/**
 * The dialog's fields are controlled: they show strings from ThresholdEditData and forward every
 * edit to a view-model setter, leaving any parsing to the view model. Dismissing the dialog and
 * pressing Close both call cancelEditThreshold, and OK calls editThresholdConfirm. The threshold
 * type is shown as fixed text and cannot be edited here.
 */
@Composable
fun EditThresholdDialog(viewModel: DiagnosticModel, data: ThresholdEditData) {
    BaseDialog(Res.string.threshold, viewModel::cancelEditThreshold) {
        MessageText(
            data.message,
            Modifier.padding(vertical = 4.dp),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                viewModel.getThresholdTypeText(data.type),
                modifier = Modifier.padding(4.dp).weight(0.85f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            NumberTextField(
                Res.string.time,
                data.time,
                { text -> viewModel.setThresholdEditTime(text) },
                { },
                Modifier.padding(4.dp).weight(0.3f),
                KeyboardType.Decimal
            )
            // No keyboard type is passed for heart rate, so this field uses whatever default
            // NumberTextField declares, unlike the time and load fields.
            NumberTextField(
                Res.string.unit_beats_per_minute,
                data.heartrate,
                { text -> viewModel.setThresholdEditHeartrate(text) },
                { },
                Modifier.padding(4.dp).weight(0.3f),
            )
            // The label for the load field comes from the view model, so it follows the load unit
            // the view model reports.
            NumberTextField(
                viewModel.getLoadUnitStringResource(),
                data.load,
                { text -> viewModel.setThresholdEditLoad(text) },
                { },
                Modifier.padding(4.dp).weight(0.3f),
                KeyboardType.Decimal
            )
        }
        OkCancel(
            Res.string.close_dialog,
            onCancel = viewModel::cancelEditThreshold,
            okText = Res.string.ok,
            onOk = viewModel::editThresholdConfirm,
        )
    }
}

/**
 * Asks the user to confirm removing the given threshold and names its type. Dismissing the dialog
 * and pressing Close both call cancelRemoveThreshold.
 */
@Composable
fun RemoveThresholdDialog(viewModel: DiagnosticModel, data: ThresholdEntity) {
    BaseDialog(Res.string.remove_threshold, { viewModel.cancelRemoveThreshold() }) {
        Text(
            stringResource(Res.string.ask_remove_threshold),
            modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.Bold,
        )
        Text(
            viewModel.getThresholdTypeText(data.type),
            modifier = Modifier.padding(8.dp),
        )
        // The trailing lambda is the OK action, and it removes the same entity the dialog was
        // opened with.
        OkCancel(
            Res.string.close_dialog,
            onCancel = { viewModel.cancelRemoveThreshold() },
            okText = Res.string.ok,
        ) { viewModel.removeThreshold(data) }
    }
}
