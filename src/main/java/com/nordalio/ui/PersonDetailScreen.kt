/*
 * Renders the detail view of the person currently selected in the DiagnosticModel's state: a
 * header with that person's fields, a measurements section and a list of that person's
 * diagnostics. Everything shown is read from viewModel.state.value. Each click or confirm calls
 * back into a viewModel method, such as createDiagnostic, openDiagnostic, openLoadDiagram,
 * removeDiagnostic, uploadDiagnostic or removePerson. A confirmation dialog appears whenever
 * persons.personToRemove is set, and it is drawn over the rest of the screen.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.account_expired_no_measuring
import nordalio.composeapp.generated.resources.ask_remove_person
import nordalio.composeapp.generated.resources.browse_activity
import nordalio.composeapp.generated.resources.data_thresholding
import nordalio.composeapp.generated.resources.edit
import nordalio.composeapp.generated.resources.load_diagram
import nordalio.composeapp.generated.resources.login_expired_no_measuring
import nordalio.composeapp.generated.resources.measurements
import nordalio.composeapp.generated.resources.modified
import nordalio.composeapp.generated.resources.no
import nordalio.composeapp.generated.resources.remove_person
import nordalio.composeapp.generated.resources.restore_from_trash
import nordalio.composeapp.generated.resources.restore_from_waste_basket
import nordalio.composeapp.generated.resources.waste_basket
import nordalio.composeapp.generated.resources.yes

/**
 * Top-level screen that stacks the message, the person header and the sessions section, with the
 * removal dialog layered on top.
 */
@Composable
fun PersonDetailScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    // The dialog is the Box's later child, so it is drawn above the Column rather than pushing it
    // down.
    Box(contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MessageText(state.value.message, modifier = Modifier.padding(vertical = 4.dp))
            // When no person is current, only the message line is shown and the sessions section
            // is skipped entirely.
            state.value.persons.current?.let {
                val person = it.person
                FlowRow(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
                    Text(person.firstname, modifier = Modifier.padding(6.dp))
                    Text(person.surname, modifier = Modifier.padding(6.dp))
                    Text(viewModel.formatDate(person.dob), modifier = Modifier.padding(6.dp))
                    // The waste-basket label is placed between the date of birth and the gender,
                    // and it appears only for persons marked deleted.
                    if (person.deleted)
                        Text(stringResource(Res.string.waste_basket), modifier = Modifier.padding(6.dp))
                    Text(viewModel.getGenderText(person.gender), modifier = Modifier.padding(6.dp))
                    Text(viewModel.getPersonHeightText(person.height), modifier = Modifier.padding(6.dp))
                    Text(viewModel.getPersonWeightText(person.weight), modifier = Modifier.padding(6.dp))
                }
                SessionsSection(viewModel)
            }
        }
        // This is checked separately from current, so the dialog can show even when no person is
        // selected.
        state.value.persons.personToRemove?.let {
            RemovePersonDialog(viewModel, it)
        }
    }
}

/**
 * Shows the measurements title, then a single control row, then the diagnostics list of the
 * current person. It re-reads current itself, so it draws nothing when called with no person
 * selected.
 */
@Composable
fun SessionsSection(viewModel: DiagnosticModel) {
    val state = viewModel.state
    state.value.persons.current?.let { data ->
        val diagnostics = data.diagnostics
        ListTitle(stringResource(Res.string.measurements))
        // The checks run in this order, so an expired account's message wins over an expired
        // login's message. The create button appears only when neither has expired.
        if (viewModel.isExpiredAccount()) {
            Text(
                stringResource(Res.string.account_expired_no_measuring),
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.body2
            )
        } else if (viewModel.isExpiredLogin()) {
            Text(
                stringResource(Res.string.login_expired_no_measuring),
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.body2
            )
        } else {
            FloatingActionButton(
                onClick = { viewModel.createDiagnostic() },
                backgroundColor = MaterialTheme.colors.primary,
                contentColor = MaterialTheme.colors.onPrimary
            ) {
                // The icon gets an empty content description.
                Icon(Icons.Filled.Add, "")
            }
        }
        // The lazy list is created only when at least one diagnostic exists. With an empty list,
        // only the title and the control row remain.
        if (diagnostics.isNotEmpty()) {
            LazyColumnScrollable(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                items(diagnostics) {
                    DiagnosticListEntry(viewModel, it)
                }
            }
        }
    }
}

/**
 * Draws one diagnostic as a card row: an open icon, an optional type icon, the type name, a
 * load-diagram icon, the creation time and a trailing status icon.
 */
@Composable
fun DiagnosticListEntry(viewModel: DiagnosticModel, data: DiagnosticEntity) {
    Card(
        modifier = Modifier.padding(6.dp).fillMaxWidth(),
        elevation = 10.dp
    ) {
        Row(
            modifier = Modifier.padding(6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                vectorResource(Res.drawable.browse_activity),
                stringResource(Res.string.edit),
                modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                    .clickable { viewModel.openDiagnostic(data) },
                tint = MaterialTheme.colors.primary
            )
            // The type text is computed once and used both as the visible label and as the type
            // icon's content description.
            val typeName = viewModel.getDiagnosticTypeText(data.type)
            val imageResource = viewModel.getDiagnosticTypeImageResource(data.type)
            // When no image resource exists for the type, the icon is omitted and the following
            // items shift left.
            imageResource?.let {
                Icon(
                    vectorResource(it),
                    typeName,
                    modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                )
            }
            // The 0.4 and 0.6 weights split the width left after the fixed-size icons between the
            // type name and the date. For example, 100dp of leftover width gives 40dp to the name
            // and 60dp to the date, padding included.
            Text(
                typeName,
                modifier = Modifier.padding(horizontal = 8.dp).weight(0.4f),
                style = MaterialTheme.typography.body2
            )
            Icon(
                vectorResource(Res.drawable.data_thresholding),
                stringResource(Res.string.load_diagram),
                modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                    .clickable { viewModel.openLoadDiagram(data) },
                tint = MaterialTheme.colors.primary
            )
            Text(
                viewModel.formatDateTime(data.creation),
                modifier = Modifier.padding(horizontal = 8.dp).weight(0.6f),
                style = MaterialTheme.typography.body2
            )
            DiagnosticEntryIcon(viewModel, data)
        }
    }
}

/**
 * Chooses the trailing action of a diagnostic row. The deleted check comes first, so an entry that
 * is both deleted and needSync shows the restore icon. The upload icon needs needSync to be true,
 * the account not to be a test account, and no synchronisation to be running.
 */
@Composable
fun DiagnosticEntryIcon(viewModel: DiagnosticModel, data: DiagnosticEntity) {
    if (data.deleted) {
        // Restoring calls removeDiagnostic with false as the second argument.
        Icon(
            vectorResource(Res.drawable.restore_from_trash),
            stringResource(Res.string.restore_from_waste_basket),
            modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                .clickable { viewModel.removeDiagnostic(data, false) },
            tint = MaterialTheme.colors.primary
        )
    } else if (data.needSync && !viewModel.isTestAccount() && !viewModel.isSynchronizing()) {
        Icon(
            Icons.Filled.Refresh,
            stringResource(Res.string.modified),
            modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                .clickable { viewModel.uploadDiagnostic(data) },
            tint = MaterialTheme.colors.primary
        )
    } else {
        // When no action applies, this fixed 32dp gap takes the icon's place at the end of the
        // row.
        Spacer(modifier = Modifier.width(32.dp))
    }
}

/**
 * Modal asking to confirm a person's removal. Dismissing the dialog and pressing No both call
 * cancelRemovePerson. Yes calls removePerson with true.
 */
@Composable
fun RemovePersonDialog(
    viewModel: DiagnosticModel,
    data: PersonEntity
) {
    BaseDialog(Res.string.remove_person, onCancel = {
        viewModel.cancelRemovePerson()
    }) {
        Text(
            stringResource(Res.string.ask_remove_person),
            modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.Bold
        )
        // The label is built from the first name and surname. For example, Ada and Lovelace give
        // "Ada Lovelace". The formatted date of birth is appended in parentheses only when dob is
        // not null.
        var text = data.firstname + " " + data.surname
        if (data.dob != null) text += " (" + viewModel.formatDate(data.dob) + ")"
        Text(
            text,
            modifier = Modifier.padding(8.dp)
        )
        OkCancel(
            Res.string.no, onCancel = { viewModel.cancelRemovePerson() },
            okText = Res.string.yes, onOk = { viewModel.removePerson(data, true) })
    }
}
