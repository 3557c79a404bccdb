/*
 * Renders a scrollable account registration form that keeps no state of its own: every field reads
 * its value from the model's state and sends each edit back through a matching model setter.
 * Contract durations come from the model's price list and are offered as radio buttons. The VAT ID
 * and tax number fields appear only for certain countries. The final button hands the whole form
 * off to the model's registerAccount.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.address
import nordalio.composeapp.generated.resources.company_name
import nordalio.composeapp.generated.resources.contract_date_range
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.homepage
import nordalio.composeapp.generated.resources.password
import nordalio.composeapp.generated.resources.phone
import nordalio.composeapp.generated.resources.register_account
import nordalio.composeapp.generated.resources.tax_number
import nordalio.composeapp.generated.resources.vat_id

@Composable
fun RegisterAccountScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    ScreenVerticalScrollable {
        // These snapshots are taken inside the scrollable content, so every field below is drawn
        // from the same state.value reading.
        val account = state.value.accountEdit
        val login = state.value.loginEdit
        val contract = state.value.extendContract
        val prices = state.value.prices
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            FlowRow(Modifier.fillMaxWidth().padding(8.dp)) {
                InputTextField(Res.string.company_name, account.name, { viewModel.setAccountName(it) }, modifier = Modifier.padding(4.dp))
                InputTextField(Res.string.email, account.email, { viewModel.setAccountEmail(it) }, keyboardType = KeyboardType.Email, singleLine = false, modifier = Modifier.padding(4.dp))
                // The password text comes from login.newPassword. Whether it is masked depends on
                // login.visible, which is toggled through setPasswordVisible.
                PasswordTextField(Res.string.password, login.newPassword, { viewModel.setNewPassword(it) }, login.visible, viewModel::setPasswordVisible, Modifier.padding(4.dp))
            }
            FlowRow(Modifier.fillMaxWidth().padding(8.dp)) {
                Text(stringResource(Res.string.contract_date_range) + ":")
                // One radio button is drawn per price entry. A button shows as selected when its
                // duration equals contract.duration, so the match is on duration alone. Clicking a
                // button stores the whole entry through setContractPriceData.
                prices.forEach { p ->
                    var text = stringResource(viewModel.getDurationStringResource(p.duration))
                    val price = viewModel.getPriceForDuration(p.duration)
                    // The price suffix is added only when the price is positive. A price of 0
                    // leaves just the duration label, while 49 gives the label followed by the
                    // formatted 49 in parentheses.
                    if (price > 0) text += " (" + viewModel.formatPrice(price) + ")"
                    RadioButtonElement(text, (p.duration == contract.duration), Modifier.padding(horizontal = 4.dp)) { viewModel.setContractPriceData(p) }
                }
            }
            FlowRow(Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.Center, itemVerticalAlignment = Alignment.CenterVertically) {
                InputTextField(Res.string.phone, account.phone, { viewModel.setAccountPhone(it) }, keyboardType = KeyboardType.Phone, singleLine = false, modifier = Modifier.padding(4.dp))
                InputTextField(Res.string.address, account.address, { viewModel.setAccountAddress(it) }, modifier = Modifier.padding(4.dp))
                InputTextField(Res.string.homepage, account.homepage, { viewModel.setAccountHomepage(it) }, keyboardType = KeyboardType.Uri, singleLine = false, modifier = Modifier.padding(4.dp))
                // The VAT ID field is shown for DE and for other EU countries, but the tax number
                // field below is shown only for DE. A DE account therefore sees both fields.
                if (viewModel.isDECountry || viewModel.isEUCountry) {
                    InputTextField(Res.string.vat_id, account.vatid, { viewModel.setAccountVatId(it) }, modifier = Modifier.padding(4.dp))
                }
                if (viewModel.isDECountry) {
                    InputTextField(Res.string.tax_number, account.taxnumber, { viewModel.setAccountTaxnumber(it) }, modifier = Modifier.padding(4.dp))
                }
            }
            // The screen does no checks of its own before calling registerAccount, and any outcome
            // it reports back appears through state.value.message at the top.
            ClickButton(Res.string.register_account, viewModel::registerAccount, icon = Icons.AutoMirrored.Filled.Send)
        }
    }
}
