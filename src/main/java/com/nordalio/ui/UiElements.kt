/*
 * Small composable building blocks for the program's screens: text fields, buttons, a dialog
 * frame, radio and switch rows, chips, menu items and a message line. None of them keeps state of
 * its own. Every value shown comes in as a parameter and every change goes back through a
 * callback, so the caller owns the state and recomposes with the new value. Texts mostly come from
 * string resources through stringResource, and colours and text styles from the current
 * MaterialTheme. RegisterAccountMessage is the only one tied to the model, and it calls the
 * model's startRegister.
 */
package com.nordalio.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.nordalio.data.Message
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.register_account
import nordalio.composeapp.generated.resources.test_account
import nordalio.composeapp.generated.resources.visibility
import nordalio.composeapp.generated.resources.visibility_off

/**
 * Shows the model's current message; nothing when there is none. Error messages use the error colour.
 */
@Composable
fun MessageText(text: Message?, modifier: Modifier = Modifier) {
    // A null message emits nothing, so the line takes no room in the surrounding layout. The
    // typeError flag alone picks between the error and onBackground colours.
    if (text != null) {
        Text(
            text.getMessage(),
            modifier = modifier,
            color = if (text.typeError) MaterialTheme.colors.error else MaterialTheme.colors.onBackground,
            style = MaterialTheme.typography.body2
        )
    }
}

/**
 * Text field labelled by a string resource. It shows only value, so typed text appears once the
 * caller has stored it.
 */
@Composable
fun InputTextField(
    label: StringResource,
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    modifier: Modifier = Modifier
) {
    // No ImeAction is set here, so the keyboard shows its default action. Passing singleLine =
    // false lets the field grow over several lines.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(stringResource(label)) },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType)
    )
}

/**
 * Single-line number field; the keyboard's Done action calls onDone.
 */
@Composable
fun NumberTextField(
    labelRes: StringResource,
    value: String,
    onChange: (String) -> Unit,
    onDone: KeyboardActionScope.() -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Number
) {
    // ImeAction.Done together with KeyboardActions makes the keyboard's Done key run onDone inside
    // KeyboardActionScope. The keyboardType parameter can replace Number for other numeric input.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = onDone)
    )
}

/**
 * Password field whose eye icon asks onVisibleChange to show or hide the text.
 */
@Composable
fun PasswordTextField(
    textResource: StringResource,
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordVisible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The field keeps no visibility state. The icon only reports the negated flag: a tap while
    // passwordVisible is false calls onVisibleChange(true), and the text is unmasked only after
    // the caller passes true back in.
    OutlinedTextField(
        value = password,
        onValueChange = onPasswordChange,
        modifier = modifier,
        label = { Text(stringResource(textResource)) },
        singleLine = true,
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            IconButton(onClick = { onVisibleChange(!passwordVisible) }) {
                // The icon shows the action a tap would take: visibility_off while the text is
                // readable, visibility while it is masked. No content description is given.
                Icon(
                    vectorResource(if (passwordVisible) Res.drawable.visibility_off else Res.drawable.visibility),
                    contentDescription = null
                )
            }
        }
    )
}

/**
 * Button with a resource text and an optional leading icon.
 */
@Composable
fun ClickButton(
    textResource: StringResource,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    enabled: Boolean = true
) {
    // The padding is fixed at 4.dp. When enabled is false, the button is drawn disabled and
    // ignores clicks.
    Button(onClick = onClick, modifier = Modifier.padding(4.dp), enabled = enabled) {
        // The Spacer is only added with an icon, so a text-only button has no gap at its start.
        if (icon != null) {
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(4.dp))
        }
        Text(stringResource(textResource))
    }
}

/**
 * Cancel and OK buttons at the end of a dialog; enabled only affects the OK button.
 */
@Composable
fun OkCancel(
    cancelText: StringResource,
    onCancel: () -> Unit,
    okText: StringResource,
    enabled: Boolean = true,
    onOk: () -> Unit
) {
    // Arrangement.End pushes both buttons to the right edge. Cancel comes first, so OK sits
    // rightmost.
    Row(Modifier.fillMaxWidth().padding(4.dp), horizontalArrangement = Arrangement.End) {
        OutlinedButton(onClick = onCancel, modifier = Modifier.padding(4.dp)) {
            Text(stringResource(cancelText))
        }
        // Only OK follows enabled, so the user can always cancel, even while the input is not yet
        // acceptable.
        Button(onClick = onOk, modifier = Modifier.padding(4.dp), enabled = enabled) {
            Text(stringResource(okText))
        }
    }
}

/**
 * Dialog with a title above its content; dismissing it outside calls onCancel.
 */
@Composable
fun BaseDialog(title: StringResource, onCancel: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // With the default dialog properties, onDismissRequest also fires on a back press, so that
    // calls onCancel as well.
    Dialog(onDismissRequest = onCancel) {
        Card(elevation = 8.dp) {
            Column(Modifier.padding(8.dp)) {
                Text(
                    stringResource(title),
                    modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.h5
                )
                // content runs in the Column's scope, so its children stack below the title and
                // share the card's 8.dp padding.
                content()
            }
        }
    }
}

/**
 * Radio button with its text; a tap on either calls onClick.
 */
@Composable
fun RadioButtonElement(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // selectable makes the whole row a single click target and announces it with the radio button
    // role for accessibility.
    Row(
        modifier.selectable(selected = selected, onClick = onClick, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onClick leaves the button itself unclickable, so a tap is handled by the row and
        // onClick runs only once.
        RadioButton(selected = selected, onClick = null)
        Text(text, modifier = Modifier.padding(start = 4.dp), style = MaterialTheme.typography.body2)
    }
}

/**
 * Clickable chip of the settings and account screens; color tints its text.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SettingsChip(
    text: String,
    color: Color = MaterialTheme.colors.onBackground,
    modifier: Modifier = Modifier.padding(4.dp),
    onClick: () -> Unit
) {
    // The default modifier carries the 4.dp padding. A caller that passes its own modifier loses
    // that padding unless it adds it again.
    Chip(
        onClick = onClick,
        modifier = modifier,
        colors = ChipDefaults.outlinedChipColors(),
        border = ChipDefaults.outlinedBorder
    ) {
        Text(text, color = color, style = MaterialTheme.typography.body2)
    }
}

/**
 * Takes an already resolved string instead of a resource, as RegisterAccountMessage uses it. The
 * padding matches ClickButton.
 */
@Composable
fun SettingsButton(text: String, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = Modifier.padding(4.dp)) {
        Text(text)
    }
}

/**
 * Setting with a title, an optional subtitle and a switch.
 */
@Composable
fun SettingEntry(
    title: StringResource,
    subtitle: StringResource?,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // weight(1f) gives the text column all the width the switch leaves over, so long titles wrap
    // instead of pushing the switch off the row.
    Row(Modifier.fillMaxWidth().padding(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(stringResource(title), style = MaterialTheme.typography.body1)
            // Without a subtitle, the entry shows only the title line.
            if (subtitle != null) {
                Text(stringResource(subtitle), style = MaterialTheme.typography.body2)
            }
        }
        SwitchButton(checked, onCheckedChange)
    }
}

/**
 * Thin wrapper around Switch: the caller holds checked and must store the value sent to
 * onCheckedChange for the switch to move.
 */
@Composable
fun SwitchButton(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = modifier)
}

/**
 * Area filled with color, e.g. a sensor's line colour; modifier gives its size.
 */
@Composable
fun ColoredRectangle(color: Color, modifier: Modifier = Modifier) {
    // An empty Box measures to its minimum constraints, so the rectangle may stay invisible unless
    // the modifier sets a size.
    Box(modifier.background(color))
}

/**
 * Heading in h5 with 8.dp padding, the same style and padding as BaseDialog's title.
 */
@Composable
fun ListTitle(text: String) {
    Text(text, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.h5)
}

/**
 * Tells that a test account is in use and offers to register a real account.
 */
@Composable
fun RegisterAccountMessage(viewModel: DiagnosticModel) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(Res.string.test_account), modifier = Modifier.padding(4.dp))
        // The button only calls viewModel.startRegister(). What is shown next is up to the model.
        SettingsButton(stringResource(Res.string.register_account)) { viewModel.startRegister() }
    }
}

/**
 * Entry of the app bar's overflow menu; text, when given, is shown in place of textRes.
 */
@Composable
fun TopMenuItem(textRes: StringResource, text: String?, icon: ImageVector, enabled: Boolean, onClick: () -> Unit) {
    // When enabled is false the item ignores clicks, but the icon is still tinted with the primary
    // colour.
    DropdownMenuItem(onClick = onClick, enabled = enabled) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colors.primary)
        Spacer(Modifier.width(8.dp))
        // text wins whenever it is non-null. textRes must be passed even when it is not shown.
        Text(text ?: stringResource(textRes))
    }
}
