/*
 * Shows the log entries held in a DiagnosticModel's state: a status message, a date row whose two
 * buttons call stepLogs to move backward or forward, and a scrolling list with one card per entry.
 * LoggingScreen reads the model's state and passes the model down to LoggingListEntry. Each card
 * formats the entry's time, shortens long text and opens the entry through showLogEntry. Every
 * change goes through the model, and these functions keep no state of their own.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nordalio.database.LoggingEntity
import com.nordalio.model.DiagnosticModel

import org.jetbrains.compose.resources.stringResource

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.show_logfile
import nordalio.composeapp.generated.resources.symbol_backward
import nordalio.composeapp.generated.resources.symbol_forward

@Composable
fun LoggingScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    // The date row and the list both read this one logs value, so the date shown always matches
    // the entries listed.
    val logs = state.value.logs
    Box {
        Column(
            modifier = Modifier.fillMaxWidth().padding(8.dp)
        ) {
            MessageText(state.value.message, modifier = Modifier.padding(vertical = 4.dp))
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The false argument pairs with the backward symbol and the true argument with the
                // forward symbol.
                ClickButton(Res.string.symbol_backward, { viewModel.stepLogs(false) })
                Text(viewModel.formatDate(logs.date))
                ClickButton(Res.string.symbol_forward, { viewModel.stepLogs(true) })
            }
            LazyColumnScrollable(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Adds one LoggingListEntry for each element of logs.entries, in list order.
                items(logs.entries) { data ->
                    LoggingListEntry(viewModel, data)
                }
            }
        }
    }
}

@Composable
fun LoggingListEntry(viewModel: DiagnosticModel, data: LoggingEntity) {
    Card(
        modifier = Modifier.padding(6.dp).fillMaxWidth(),
        elevation = 10.dp
    ) {
        Row(
            modifier = Modifier.padding(6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weights 0.2 and 0.8 split the width left over after the icon, so the time gets a
            // fifth of it and the text gets the rest.
            Text(
                text = viewModel.formatDateTimeForLog(data.time),
                modifier = Modifier.padding(horizontal = 8.dp).weight(0.2f),
                style = MaterialTheme.typography.body2,
            )
            // Text longer than 100 characters is cut to its first 100 characters plus "...", so a
            // 150-character entry shows 103 characters. Text of exactly 100 characters is shown
            // unchanged.
            Text(
                text = if (data.text.length > 100) data.text.substring(0, 100) + "..." else data.text,
                modifier = Modifier.padding(horizontal = 8.dp).weight(0.8f),
                style = MaterialTheme.typography.body2,
            )
            // Only the icon is clickable, and it passes the whole entity to showLogEntry.
            Icon(
                imageVector = Icons.Filled.MoreVert,
                tint = MaterialTheme.colors.primary,
                contentDescription = stringResource(Res.string.show_logfile),
                modifier = Modifier
                    .padding(horizontal = 6.dp)
                    .height(18.dp)
                    .clickable { viewModel.showLogEntry(data) }
            )
        }
    }
}
