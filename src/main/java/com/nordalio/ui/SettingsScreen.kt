/*
 * Builds the settings screen from a DiagnosticModel. It reads the model's state to show a status
 * message, the version, the user and account, the contract validity date, the unit-system choice
 * and the waste-basket toggle. Every tap is handed to a model method, and no state is kept in the
 * composable itself. Settings changes send the settings snapshot read at composition, either to
 * changeFormatter or, as a modified copy, to storeSettings.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.model.DiagnosticModel
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.account
import nordalio.composeapp.generated.resources.contract_valid_until
import nordalio.composeapp.generated.resources.load_levels
import nordalio.composeapp.generated.resources.login
import nordalio.composeapp.generated.resources.register_account
import nordalio.composeapp.generated.resources.show_waste_basket
import nordalio.composeapp.generated.resources.test_account
import nordalio.composeapp.generated.resources.test_user
import nordalio.composeapp.generated.resources.use_imperial
import nordalio.composeapp.generated.resources.use_iso
import nordalio.composeapp.generated.resources.user
import nordalio.composeapp.generated.resources.version

@Composable
fun SettingsScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    // settings is read once per composition, so every callback below that uses it works on the
    // snapshot from the last composition, not on a value read at click time.
    val settings = state.value.settings
    ScreenVerticalScrollable {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(
                state.value.message,
                Modifier.padding(vertical = 4.dp)
            )
            val col1Weight = 0.2f
            val col2Weight = 0.6f
            // Both modifiers are built once here and shared by the label and value of the version
            // row below.
            val col1Mod = Modifier.weight(col1Weight).padding(horizontal = 2.dp)
            val col2Mod = Modifier.weight(col2Weight).padding(horizontal = 2.dp)
            // One test-account check drives three choices: showing the login and register buttons,
            // and showing user and account as plain placeholder text instead of clickable chips.
            val isTest = viewModel.isTestAccount()
            if (isTest) {
                FlowRow(Modifier.fillMaxWidth().padding(4.dp)) {
                    SettingsButton(stringResource(Res.string.login), viewModel::startLogin)
                    SettingsButton(stringResource(Res.string.register_account), viewModel::startRegister)
                }
            }
            val version = viewModel.getVersionInfo()
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(Res.string.version) + ":",
                    col1Mod,
                )
                Text(
                    version,
                    modifier = col2Mod,
                )
            }

            FlowRow(Modifier.fillMaxWidth().padding(4.dp)) {
                val user = stringResource(Res.string.user) + ": "
                // For real accounts the user line is a chip showing the account email, and tapping
                // it opens the user detail via the model.
                if (isTest) {
                    Text(
                        user + stringResource(Res.string.test_user),
                        modifier = Modifier.padding(end = 10.dp)
                    )
                } else {
                    SettingsChip(
                        user + state.value.account.email,
                        onClick = { viewModel.openUserDetail() },
                    )
                }
                val acc = stringResource(Res.string.account) + ": "
                if (isTest) {
                    Text(
                        acc + stringResource(Res.string.test_account),
                        modifier = Modifier.padding(end = 10.dp)
                    )
                } else {
                    SettingsChip(
                        acc + state.value.account.name,
                        onClick = { viewModel.onAccountDetail() },
                    )
                }
                // The contract chip appears only when the model allows extending the contract, and
                // tapping it starts the extension flow.
                if (viewModel.mayExtendContract()) {
                    val validUntil = state.value.account.valid
                    // Worked example: if today is day 10, a validUntil of day 9 gets the error
                    // colour. Day 15 gets primaryVariant because it is before day 17. Day 17 or
                    // later gets onBackground. A null validUntil also gets onBackground and is
                    // still passed to formatDate.
                    val currentDate = viewModel.getCurrentDate()
                    // Highlight an expired contract and one expiring within a week
                    val color = if (validUntil == null) MaterialTheme.colors.onBackground
                    else if (validUntil < currentDate) MaterialTheme.colors.error
                    else if (validUntil < currentDate.plus(7, DateTimeUnit.DAY)) MaterialTheme.colors.primaryVariant
                    else MaterialTheme.colors.onBackground
                    SettingsChip(
                        text = stringResource(Res.string.contract_valid_until) + ": " + viewModel.formatDate(
                            validUntil
                        ),
                        color = color,
                        modifier = Modifier.padding(0.dp),
                        onClick = { viewModel.startExtendContract() },
                    )
                    // The weighted spacer takes up free width on the flow row's current line after
                    // the chip.
                    Spacer(Modifier.weight(0.7f))
                }
            }

            Row(
                Modifier.padding(6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The two buttons read one boolean in opposite senses, so exactly one is selected:
                // ISO when useImperial is false, imperial when it is true.
                RadioButtonElement(
                    stringResource(Res.string.use_iso), !settings.useImperial,
                    Modifier.padding(horizontal = 4.dp)
                ) {
                    // Each button passes the snapshot settings plus the flag it stands for,
                    // leaving the model to apply the change.
                    viewModel.changeFormatter(settings, false)
                }
                RadioButtonElement(
                    stringResource(Res.string.use_imperial), settings.useImperial,
                    Modifier.padding(horizontal = 4.dp)
                ) {
                    viewModel.changeFormatter(settings, true)
                }
            }
            SettingsChip(stringResource(Res.string.load_levels), onClick = viewModel::onLoadLevels)
            // The toggle's new value arrives as it; copy changes only showWasteBasket and keeps
            // every other field from the snapshot before storeSettings saves it.
            SettingEntry(
                Res.string.show_waste_basket, null, settings.showWasteBasket,
            ) { viewModel.storeSettings(settings.copy(showWasteBasket = it)) }
        }
    }
}
