/*
 * Renders an editable form for the account held in the view model's state and routes every edit
 * back through the model's setters. Each input reads its value from state.value.accountEdit and,
 * on change, calls the matching setter, so the form only ever shows what the model has stored. The
 * VAT id and tax number inputs appear or disappear depending on the model's country flags and on
 * whether a value already exists, and the save button hands control to saveAccount.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.address
import nordalio.composeapp.generated.resources.company_name
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.homepage
import nordalio.composeapp.generated.resources.phone
import nordalio.composeapp.generated.resources.save
import nordalio.composeapp.generated.resources.tax_number
import nordalio.composeapp.generated.resources.vat_id

@Composable
fun EditAccountScreen(viewModel: DiagnosticModel) {
    // state is only read through .value inside the lambdas below, so each recomposition picks up
    // the current accountEdit and message.
    val state = viewModel.state
    ScreenVerticalScrollable {
        val account = state.value.accountEdit
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Whatever message the model has placed in state is shown above the inputs.
            MessageText(state.value.message, modifier = Modifier.padding(vertical = 4.dp))
            // FlowRow lays the fields side by side and wraps them onto new rows when the width
            // runs out, so the order of the calls below is also their on-screen order.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
            ) {
                // This is a controlled field: its value comes from account, so typed text appears
                // only after setAccountName's change reaches state.
                InputTextField(
                    label = Res.string.company_name,
                    value = account.name,
                    onValueChange = { viewModel.setAccountName(it) },
                    modifier = Modifier.padding(4.dp)
                )
                // KeyboardType.Email only picks the soft keyboard layout; the text reaches
                // setAccountEmail without any format check here.
                InputTextField(
                    label = Res.string.email,
                    value = account.email,
                    onValueChange = { viewModel.setAccountEmail(it) },
                    keyboardType = KeyboardType.Email,
                    modifier = Modifier.padding(4.dp)
                )
                // VAT id is shown for DE/EU accounts or when one is already set
                if (viewModel.isDECountry || viewModel.isEUCountry || account.vatid.isNotEmpty()) {
                    // For example, a non-EU account with an empty vatid hides this field, while a
                    // set vatid keeps it visible whatever the country.
                    InputTextField(
                        label = Res.string.vat_id,
                        value = account.vatid,
                        onValueChange = { viewModel.setAccountVatId(it) },
                        modifier = Modifier.padding(4.dp)
                    )
                }
                // Tax number is shown for DE accounts or when one is already set
                if (viewModel.isDECountry || account.taxnumber.isNotEmpty()) {
                    // Unlike the VAT id, EU membership alone doesn't show this field: an EU
                    // account outside DE with an empty taxnumber sees no input.
                    InputTextField(
                        label = Res.string.tax_number,
                        value = account.taxnumber,
                        onValueChange = { viewModel.setAccountTaxnumber(it) },
                        modifier = Modifier.padding(4.dp)
                    )
                }
                InputTextField(
                    label = Res.string.phone,
                    value = account.phone,
                    onValueChange = { viewModel.setAccountPhone(it) },
                    keyboardType = KeyboardType.Phone,
                    modifier = Modifier.padding(4.dp)
                )
                InputTextField(
                    label = Res.string.address,
                    value = account.address,
                    onValueChange = { viewModel.setAccountAddress(it) },
                    modifier = Modifier.padding(4.dp)
                )
                // As with email and phone, the Uri keyboard type changes only the keyboard; the
                // text is passed on unchanged.
                InputTextField(
                    label = Res.string.homepage,
                    value = account.homepage,
                    onValueChange = { viewModel.setAccountHomepage(it) },
                    keyboardType = KeyboardType.Uri,
                    modifier = Modifier.padding(4.dp)
                )
            }
            // The button sits below the FlowRow, so it stays under every field, and each click
            // goes straight to saveAccount through the method reference.
            ClickButton(
                Res.string.save,
                viewModel::saveAccount,
                icon = Icons.AutoMirrored.Filled.Send
            )
        }
    }
}
