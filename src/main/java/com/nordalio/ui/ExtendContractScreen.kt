/*
 * Renders the contract-extension screen from the view model's state: a message, the account's
 * name, email and formatted expiry date, then one radio option per price entry and a send button.
 * Picking an option passes that entry to setContractPriceData, and the selected option is read
 * back from state's extendContract, so the screen keeps no selection of its own.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.contract_date_range
import nordalio.composeapp.generated.resources.contract_valid_until
import nordalio.composeapp.generated.resources.extend_contract

@Composable
fun ExtendContractScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    ScreenVerticalScrollable {
        val account = state.value.account
        val contract = state.value.extendContract
        val prices = state.value.prices
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            FlowRow(Modifier.fillMaxWidth().padding(8.dp)) {
                Text(account.name, modifier = Modifier.padding(4.dp))
                Text(account.email, modifier = Modifier.padding(4.dp))
                Text("${stringResource(Res.string.contract_valid_until)}: ${viewModel.formatDate(account.valid)}",
                    modifier =  Modifier.padding(4.dp))
            }

            FlowRow(Modifier.fillMaxWidth().padding(8.dp)) {
                Text(stringResource(Res.string.contract_date_range) + ":")
                // Each label starts as the duration's text; the price is looked up by duration and
                // appended only when positive, so a price of 0 leaves just the duration text.
                prices.forEach {
                    var text = stringResource(viewModel.getDurationStringResource(it.duration))
                    val price = viewModel.getPriceForDuration(it.duration)
                    if (price > 0) {
                        text += " (${viewModel.formatPrice(price)})"
                    }
                    // An option counts as selected when its duration equals extendContract's
                    // duration; remember, keyed on viewModel and the entry, keeps the same click
                    // lambda across recompositions.
                    RadioButtonElement( text,it.duration == contract.duration,modifier = Modifier.padding(horizontal = 4.dp),
                        onClick = remember(viewModel, it) { { viewModel.setContractPriceData(it)  } })
                }
            }
            // extendContract takes no arguments here, so it acts on whatever price data was last
            // set by an option click.
            ClickButton(Res.string.extend_contract, onClick = viewModel::extendContract,
                icon = Icons.AutoMirrored.Filled.Send )
        }
    }
}
