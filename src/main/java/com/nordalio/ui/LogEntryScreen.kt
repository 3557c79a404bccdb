/*
 * Shows the model's current diagnostic log entry inside a vertically scrollable, centered column.
 * With no entry, a single headline message appears instead; otherwise a row pairs the entry's
 * formatted time with a copy button, and the entry text follows below. Formatting and clipboard
 * writing are left to the model, which gets the clipboard manager from the composition.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.copy_to_clipboard
import nordalio.composeapp.generated.resources.no_error
import nordalio.composeapp.generated.resources.share

@Composable
fun LogEntryScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state.value
    val log  = state.logs.details
    val clipboardManager = LocalClipboardManager.current


    ScreenVerticalScrollable {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {

            // A null details value is the only case that shows the placeholder, so the header and
            // copy button appear only when an entry is present.
            if (log == null) {
                Text(
                    text = stringResource(Res.string.no_error),
                    modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.h5,
                )
            } else {
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        text = viewModel.formatDateTimeForLog(log.time),
                        modifier = Modifier.padding(8.dp),
                        style = MaterialTheme.typography.h5,
                    )
                    ClickButton(
                        Res.string.copy_to_clipboard,
                        remember(viewModel,clipboardManager,log){{
                            viewModel.copyToClipboard(
                                clipboardManager,
                                "${viewModel.formatDateTime(log.time)}: ${log.text}"
                            )
                        }
                        },
                        icon = vectorResource(Res.drawable.share)

                    )
                }
                Text(
                    text = log.text,
                    modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}
