/*
 * Draws a searchable list of person records with Compose, taking all data from the view model's
 * state and passing every user action back to it. PersonsScreen reads the state and shows a
 * message, a search field and an add button, then the matching persons. Each person is drawn by
 * PersonListEntry, which picks a one-row or a two-row layout from the width it has and hands the
 * trailing action icon to PersonEntryIcon. No UI state is kept here: typing, adding, opening,
 * restoring and uploading all call view-model methods, and the screen redraws when the observed
 * state changes.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.database.PersonEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.modified
import nordalio.composeapp.generated.resources.open
import nordalio.composeapp.generated.resources.restore_from_trash
import nordalio.composeapp.generated.resources.restore_from_waste_basket
import nordalio.composeapp.generated.resources.search_name

@Composable
fun PersonsScreen(viewModel: DiagnosticModel) {
    // Delegating through getValue reads the State value here, so this composable recomposes
    // whenever the view model publishes a new state.
    val state by viewModel.state
    Box(modifier = Modifier.fillMaxSize()) {
        state.persons.let { persons ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
            )
            {
                MessageText(text = state.message, modifier = Modifier.padding(vertical = 4.dp))
                Row {
                    // The field shows persons.text and changes it only through
                    // setPersonSearchText, so typed text appears only after the view model writes
                    // it back into state.
                    InputTextField(
                        label = Res.string.search_name,
                        value = persons.text,
                        onValueChange = { viewModel.setPersonSearchText(it) },
                        modifier = Modifier.padding(4.dp)
                    )
                    // The button only asks the view model to start adding; no record is created in
                    // this composable.
                    FloatingActionButton(
                        onClick = { viewModel.startAddPerson() },
                        backgroundColor = MaterialTheme.colors.primary,
                        contentColor = MaterialTheme.colors.onPrimary,
                    ) {
                        Icon(Icons.Filled.Add, contentDescription = null)
                    }
                }
                // A null items list and an empty one both draw nothing below the search row, with
                // no list and no placeholder.
                persons.items?.let { items ->
                    if (items.isNotEmpty()) {
                        LazyColumnScrollable(
                            Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = 8.dp)
                        ) {
                            // items(items) is the LazyListScope extension: each PersonEntity
                            // becomes one card, composed lazily as it scrolls into view.
                            items(items) { item: PersonEntity ->
                                PersonListEntry(viewModel, item)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun PersonEntryIcon(viewModel: DiagnosticModel, data: PersonEntity) {
    // The order of checks matters: a deleted record always shows the restore icon, even if it also
    // needs sync.
    if (data.deleted) {
        // Tapping passes false to removePerson for this record; the icon and label come from the
        // restore-from-trash resources.
        Icon(
            vectorResource(Res.drawable.restore_from_trash),
            stringResource(Res.string.restore_from_waste_basket),
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .height(18.dp)
                .clickable { viewModel.removePerson(data, false) },
            tint = MaterialTheme.colors.primary
        )
    } else if (data.needSync && !viewModel.isTestAccount() && !viewModel.isSynchronizing()) {
        // Shown only for records that need sync, on an account that is not a test account, while
        // no synchronization is running; tapping uploads just this record.
        Icon(
            Icons.Filled.Refresh,
            stringResource(Res.string.modified),
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .height(18.dp)
                .clickable { viewModel.uploadPerson(data) },
            tint = MaterialTheme.colors.primary
        )
    } else {
        // When no action applies, a fixed 32dp gap still takes up space at the end of the row.
        Spacer(Modifier.width(32.dp))
    }
}

@Composable
fun PersonListEntry(viewModel: DiagnosticModel, data: PersonEntity) {
    Card(
        modifier = Modifier
            .padding(6.dp)
            .fillMaxWidth(),
        elevation = 10.dp,
    ) {
        BoxWithConstraints {
            // The check is strict. For example, a card 400dp wide puts the date and icon on the
            // single row, while one 300dp wide, or exactly 320dp, uses the two-row branch.
            if (maxWidth > 320.dp) {
                Row(modifier = Modifier.padding(6.dp)) {
                    // This icon is the only tap target that opens details; the name texts are not
                    // clickable.
                    Icon(
                        Icons.Filled.Person,
                        stringResource(Res.string.open),
                        modifier = Modifier
                            .padding(horizontal = 6.dp)
                            .height(18.dp)
                            .clickable(onClick = {
                                viewModel.openPersonDetails(data)
                            }),
                        MaterialTheme.colors.primary
                    )
                    // First name and surname each get weight 0.5f, so they split equally the width
                    // left after the icons and the date.
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .weight(0.5f),
                        text = data.firstname,
                        style = MaterialTheme.typography.body2
                    )
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .weight(0.5f),
                        text = data.surname,
                        style = MaterialTheme.typography.body2
                    )
                    // This text has no weight, so the date keeps its natural width and is measured
                    // before the weighted name columns.
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 8.dp),
                        text = viewModel.formatDate(data.dob),
                        style = MaterialTheme.typography.body2
                    )
                    PersonEntryIcon(viewModel, data)
                }
            } else {
                // The narrow layout repeats the icon and names in the first row and moves the date
                // and action icon to a second row.
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(6.dp)) {
                        Icon(
                            Icons.Filled.Person,
                            stringResource(Res.string.open),
                            modifier = Modifier
                                .padding(horizontal = 6.dp)
                                .height(18.dp)
                                .clickable(onClick = {
                                    viewModel.openPersonDetails(data)
                                }),
                            MaterialTheme.colors.primary
                        )
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .weight(0.5f),
                            text = data.firstname,
                            style = MaterialTheme.typography.body2
                        )
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .weight(0.5f),
                            text = data.surname,
                            style = MaterialTheme.typography.body2
                        )
                    }
                    Row(modifier = Modifier.padding(6.dp)) {
                        // Weight 1f lets the date fill all the width left of the action icon,
                        // which pushes the icon to the end of the row.
                        Text(
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .weight(1f),
                            text = viewModel.formatDate(data.dob),
                            style = MaterialTheme.typography.body2
                        )
                        PersonEntryIcon(viewModel, data)
                    }
                }
            }
        }
    }
}
