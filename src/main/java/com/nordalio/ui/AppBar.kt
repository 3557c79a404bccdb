/*
 * Draws the top bar for the current screen: a title from the model, a back arrow when navigation
 * back is allowed, and an overflow button with a dropdown when the model reports actions for that
 * screen. Whether the menu is open is held in DiagnosticModel rather than local state. The button
 * toggles it through expandMenu, dismissal sets it false, and the dropdown reads isMenuExpanded on
 * each recomposition.
 */
package com.nordalio.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.back_button

@Composable
fun AppBar(
    viewModel: DiagnosticModel,
    currentScreen: Screen,
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The title is looked up from the model on every recomposition, so it follows currentScreen as
    // it changes.
    val title = viewModel.getScreenTitle(currentScreen)
    val focusManager = LocalFocusManager.current
    // Tapping the app bar clears the current focus.
    val handler = remember(focusManager) {
        PointerInputEventHandler {
            detectTapGestures { focusManager.clearFocus() }
        }
    }
    TopAppBar(
        title = { Text(title) },
        modifier = modifier.pointerInput(Unit, handler),
        navigationIcon = {
            if (canNavigateBack) {
                IconButton(onClick = navigateUp) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(Res.string.back_button)
                    )
                }
            }
        },
        actions = {
            if (viewModel.hasScreenActions(currentScreen)) {
                // The lambda reads isMenuExpanded when clicked, not when remembered, so each tap
                // flips the current state even though the lambda is reused.
                val onClick = remember(viewModel) {
                    {
                        viewModel.expandMenu(!viewModel.isMenuExpanded())
                    }
                }
                IconButton(onClick) {
                    Icon(
                        imageVector = Icons.Filled.MoreVert,
                        contentDescription = stringResource(Res.string.back_button)
                    )
                }
                val actions =
                    viewModel.getScreenActions(currentScreen)
                // Read during composition, so a change to the model's menu state changes whether
                // the dropdown shows.
                val actionsExpanded = viewModel.isMenuExpanded()
                val onDismiss = remember(viewModel) {
                    {
                        viewModel.expandMenu(false)
                    }
                }
                // The offset moves the menu 36 dp up from its default position below the anchor.
                DropdownMenu(
                    expanded = actionsExpanded,
                    onDismissRequest = onDismiss,
                    offset = DpOffset(
                        0.dp,
                        -(36.dp)
                    )
                ) {
                    // Each action maps to one TopMenuItem with its fields passed through as given.
                    // An empty list yields an empty dropdown.
                    for (action in actions) {
                        TopMenuItem(
                            textRes = action.textRes,
                            text = action.text,
                            icon = action.icon,
                            enabled = action.enabled,
                            onClick = action.action
                        )
                    }
                }
            }
        }
    )
}
