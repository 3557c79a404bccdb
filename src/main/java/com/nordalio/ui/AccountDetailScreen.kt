/*
 * Renders the detail page of the account currently held in the view model's state as a list of
 * label and value rows. The first column is weighted at 0.4 and the second at 0.6. The name and
 * email rows come first for every account. A test account then gets only a registration prompt.
 * Any other account also gets its contract date, tax IDs, contact details and synchronization
 * controls. Whether each of these rows appears, and how it looks, depends on the view model's
 * country, contract and sync checks.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.address
import nordalio.composeapp.generated.resources.company_name
import nordalio.composeapp.generated.resources.contract_valid_until
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.homepage
import nordalio.composeapp.generated.resources.last_synchronization
import nordalio.composeapp.generated.resources.phone
import nordalio.composeapp.generated.resources.start_synchronization
import nordalio.composeapp.generated.resources.synchronization_running
import nordalio.composeapp.generated.resources.tax_number
import nordalio.composeapp.generated.resources.test_account
import nordalio.composeapp.generated.resources.vat_id

@Composable
fun AccountDetailScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state

    val account = state.value.account
    // The test-account check is made once per composition and is used in two places: it swaps the
    // company name for a fixed localized label, and it picks the branch that decides every row
    // below the email.
    val isTestAccount = viewModel.isTestAccount()

    ScreenVerticalScrollable {
        Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            // These two modifiers are reused by every label and value pair so the labels and
            // values keep the same proportions in each row.
            val col1 = Modifier.weight(0.4f)
            val col2 = Modifier.weight(0.6f)

            MessageText(state.value.message, modifier = Modifier.padding(vertical = 4.dp))

            val accountName = if (isTestAccount) stringResource(Res.string.test_account) else state.value.account.name
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                Text(stringResource(Res.string.company_name) + ":", modifier = col1)
                Text(accountName, modifier = col2)
            }
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                Text(stringResource(Res.string.email) + ":", modifier = col1)
                Text(account.email, modifier = col2)
            }
            if (isTestAccount) {
                RegisterAccountMessage(viewModel)
            } else {
                val validUntil = account.valid
                val currentDate = viewModel.getCurrentDate()
                // Highlight contracts that have expired or expire within a week
                val color = when {
                    // A missing contract date gets the default text color, because there is
                    // nothing to compare.
                    validUntil == null -> MaterialTheme.colors.onBackground
                    validUntil < currentDate -> MaterialTheme.colors.error
                    // Worked example: if the current date is the 1st, the cutoff is the 8th. A
                    // date of the 3rd is before the 8th, so it gets primaryVariant. A date of the
                    // 8th or later falls through to the default color.
                    validUntil < currentDate.plus(7, DateTimeUnit.DAY) -> MaterialTheme.colors.primaryVariant
                    else -> MaterialTheme.colors.onBackground
                }
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    Text(stringResource(Res.string.contract_valid_until) + ":", modifier = col1)
                    // When the contract may be extended, the date becomes a chip that calls
                    // startExtendContract. The Spacer takes the second column's weight so the chip
                    // stays at its own width. remember(viewModel) keeps the same function
                    // reference across recompositions for as long as the view model is the same
                    // instance.
                    if (viewModel.mayExtendContract()) {
                        SettingsChip(viewModel.formatDate(account.valid), color, modifier = Modifier.padding(0.dp), onClick = remember(viewModel) { viewModel::startExtendContract })
                        Spacer(modifier = col2)
                    } else {
                        Text(viewModel.formatDate(account.valid), modifier = col2, color = color)
                    }
                }
                // The VAT row is shown for EU countries even when it is empty. It is also shown
                // for any account that already has a VAT ID, whatever its country. Null is shown
                // as blank.
                if (viewModel.isEUCountry || account.vatid != null) {
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                        Text(stringResource(Res.string.vat_id) + ":", modifier = col1)
                        Text(account.vatid ?: "", modifier = col2)
                    }
                }
                // The tax number row follows the same rule as the VAT row, keyed on the DE country
                // check.
                if (viewModel.isDECountry || account.taxnumber != null) {
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                        Text(stringResource(Res.string.tax_number) + ":", modifier = col1)
                        Text(account.taxnumber ?: "", modifier = col2)
                    }
                }
                // Phone, address and homepage rows are always shown for non-test accounts, with
                // null values shown as blank text.
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    Text(stringResource(Res.string.phone) + ":", modifier = col1)
                    Text(account.phone ?: "", modifier = col2)
                }
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    Text(stringResource(Res.string.address) + ":", modifier = col1)
                    Text(account.address ?: "", modifier = col2)
                }
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    Text(stringResource(Res.string.homepage) + ":", modifier = col1)
                    Text(account.homepage ?: "", modifier = col2)
                }
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    // While a sync is running, a status text replaces the button. Otherwise the
                    // button is shown, but it is disabled when the view model reports no internet
                    // access.
                    if (viewModel.isSynchronizing()) {
                        Text(stringResource(Res.string.synchronization_running))
                    } else {
                        ClickButton(Res.string.start_synchronization, onClick = remember(viewModel) { viewModel::startSynchronize }, icon = Icons.Filled.Refresh, enabled = !viewModel.hasNoInternetAccess())
                    }
                }
                // A lastSynchronize value of zero or less hides both the timestamp row and the
                // result row. The result text fills its own row with no label.
                if (account.lastSynchronize > 0) {
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                        Text(stringResource(Res.string.last_synchronization) + ":", modifier = col1)
                        Text(viewModel.formatDateTime(account.lastSynchronize), modifier = col2)
                    }
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                        Text(account.lastSyncResult)
                    }
                }
            }
        }
    }
}
