/*
 * Shows the exception held in the DiagnosticModel's state as a scrollable, centred column. The
 * message comes first as a heading in the theme's error colour, then the stack trace, then a
 * button that passes that trace text and the current clipboard manager to the model's copy method.
 * With no exception, only a fallback string resource is shown.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp

import com.nordalio.model.DiagnosticModel

import org.jetbrains.compose.resources.stringResource

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.copy_to_clipboard
import nordalio.composeapp.generated.resources.no_error

@Composable
fun ErrorScreen(viewModel: DiagnosticModel){

    val error = viewModel.state.value.exception
    val clipboardManager = LocalClipboardManager.current

    ScreenVerticalScrollable{
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ){
            Text(error?.message ?: stringResource(Res.string.no_error), modifier = Modifier.padding(8.dp), color = MaterialTheme.colors.error, style = MaterialTheme.typography.h5)
            // This runs before the null check, so getStackTrace also receives a null error; tabs
            // become two spaces so the text shown and the text copied are the same.
            val content = viewModel.getStackTrace(error).replace("\t", "  ")
            if(error != null){
                Text(content, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.body1)

                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The lambda captures this composition's content, so a click copies exactly
                    // the trace on screen.
                    ClickButton(Res.string.copy_to_clipboard, {viewModel.copyToClipboard(clipboardManager, content)}, icon = Icons.Filled.Done)
                }
            }
        }
    }
}
