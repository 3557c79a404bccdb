/*
 * Shows the invoices held in the view model's state as a list of cards, with a line above them
 * giving the total still owed. InvoicesScreen reads the invoice list once and totals the unpaid
 * part of invoices that are not cancelled. It then draws the state message, either an empty-list
 * text or that open-amount prompt, and a lazy list with one InvoiceListEntry per invoice. Number,
 * price and date formatting, duration strings and the detail action all go through
 * DiagnosticModel.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.database.InvoiceEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.fully_paid
import nordalio.composeapp.generated.resources.invoice_detail
import nordalio.composeapp.generated.resources.no_invoice
import nordalio.composeapp.generated.resources.pay_open_amount
import nordalio.composeapp.generated.resources.to_pay_amount

@Composable
fun InvoicesScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    val invoices = state.value.invoices.invoices
    // Sum up what is still unpaid on non-cancelled invoices; remember the last such invoice number
    var openAmount = 0
    // This ends as the number of the last open invoice in list order, so with several open
    // invoices the prompt names only that last one.
    var openNumber = ""
    for (invoice in invoices) {
        // Example: gross 12000 with 5000 paid adds 7000 to the total. Cancelled invoices and those
        // with paid at or above gross add nothing.
        if (invoice.canceldate == null && invoice.paid < invoice.grossamount) {
            openAmount += invoice.grossamount - invoice.paid
            openNumber = viewModel.formatInvoiceNumber(invoice)
        }
    }
    Box {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            // When invoices exist but all are settled, neither the empty text nor the open-amount
            // prompt appears.
            if (invoices.isEmpty()) {
                Text(
                    stringResource(Res.string.no_invoice), modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.h5
                )
            } else if (openAmount > 0) {
                Row(Modifier.fillMaxWidth().padding(8.dp)) {
                    val open = viewModel.formatPrice(openAmount)
                    // The pay_open_amount string takes the formatted total first and the invoice
                    // number second.
                    Text(stringResource(Res.string.pay_open_amount,open,openNumber), color = MaterialTheme.colors.primaryVariant)
                }
            }
            // The list is built even when it has no items, and it fills the space left under the
            // texts.
            LazyColumnScrollable(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp)
            ) {
                items(invoices) { invoice ->
                    InvoiceListEntry(viewModel, invoice)
                }
            }
        }
    }
}

@Composable
fun InvoiceListEntry(viewModel: DiagnosticModel, data: InvoiceEntity) {
    Card(modifier = Modifier.padding(6.dp).fillMaxWidth(), elevation = 10.dp) {
        Row(modifier = Modifier.padding(6.dp)) {
            // In this Row the icon has no weight, so it is measured first. The three texts then
            // share the remaining width in the ratio 0.2 : 0.3 : 0.4.
            Text(viewModel.formatInvoiceNumber(data), modifier = Modifier.padding(horizontal = 8.dp).weight(0.2f),
            style = MaterialTheme.typography.body2)
            // Only exact equality counts as fully paid. Unlike the open total, this check ignores
            // canceldate.
            val paid = if (data.paid == data.grossamount) stringResource(Res.string.fully_paid)
            else stringResource(Res.string.to_pay_amount,viewModel.formatPrice(data.grossamount - data.paid))
            val amount = "${viewModel.formatPrice(data.grossamount)} (${paid})"
            Text(amount, modifier = Modifier.padding(horizontal = 8.dp).weight(0.3f), style = MaterialTheme.typography.body2)
            // A date range needs both dates. If either date is null, the text falls back to the
            // duration string resource.
            val text = if (data.startdate != null && data.enddate != null) "(${viewModel.formatDate(data.startdate)}-"+
                    viewModel.formatDate(data.enddate)+")" else stringResource(viewModel.getDurationStringResource(data.duration))
            Text(text, modifier = Modifier.padding(horizontal = 8.dp).weight(0.4f), style = MaterialTheme.typography.body2)
            // Because clickable sits after padding in the chain, the tap area is the 18dp-high
            // icon without its horizontal padding.
            Icon(
                imageVector = Icons.Filled.MoreVert, contentDescription =  stringResource(Res.string.invoice_detail),
                modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                    .clickable { viewModel.showInvoiceDetails(data) },
                tint = MaterialTheme.colors.primary)
        }
    }
}
