/*
 * Shows the details of one invoice from the diagnostic model's state, or a "no invoice" message
 * when the state holds none. The invoice is read from state.invoices.details at each composition.
 * Every displayed value goes through the model's formatInvoiceNumber, formatDate, formatPrice and
 * getDurationStringResource helpers. Each field is a full-width row, with a localized label in 30%
 * of the width and the value in the other 70%. Rows for the cancellation date and the open amount
 * appear only when their conditions hold. The contract line joins the duration text with whichever
 * start and end dates exist.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nordalio.database.InvoiceEntity
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.DiagnosticStatus

import org.jetbrains.compose.resources.stringResource

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.cancel_date
import nordalio.composeapp.generated.resources.contract_date_range
import nordalio.composeapp.generated.resources.date
import nordalio.composeapp.generated.resources.no_invoice
import nordalio.composeapp.generated.resources.number
import nordalio.composeapp.generated.resources.paid
import nordalio.composeapp.generated.resources.pay_open_amount
import nordalio.composeapp.generated.resources.total

@Composable
fun InvoiceDetailScreen(viewModel: DiagnosticModel) {
    //invoice details screen
    val state: DiagnosticStatus = viewModel.state.value
    // A null here selects the single message branch at the end instead of the detail rows.
    val invoice: InvoiceEntity? = state.invoices.details

    //vertically scrollable layout
    ScreenVerticalScrollable {
        Column(modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally) {
            if (invoice != null) {
                //Invoice number
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // The colon is added in code, so the localized label strings hold only the
                    // bare words.
                    Text(text = stringResource(Res.string.number) + ":", modifier = Modifier.weight(0.3f))
                    Text(text = viewModel.formatInvoiceNumber(invoice), modifier = Modifier.weight(0.7f))
                }
                //Invoice date
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(Res.string.date) + ":", modifier = Modifier.weight(0.3f))
                    // The raw stored date is passed straight to the model, so how it reads on
                    // screen depends entirely on formatDate.
                    Text(text = viewModel.formatDate(invoice.invoicedate), modifier = Modifier.weight(0.7f))
                }
                //Invoice Value (including percentage text if net vs. gross values are != )
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    // The gross amount is always shown first, and the net amount and VAT rate are
                    // appended only when net and gross differ.
                    var invoiceValueText: String = viewModel.formatPrice(invoice.grossamount)
                    if(invoice.grossamount != invoice.netamount) {
                        // For example, gross 119, net 100 and vatrate 19 give the formatted 119
                        // followed by " (", the formatted 100, " + 19%)".
                        invoiceValueText += " (" + viewModel.formatPrice(invoice.netamount) + " + " + invoice.vatrate + "%)"
                    }
                    Text(text = stringResource(Res.string.total) + ":", modifier = Modifier.weight(0.3f))
                    Text(text = invoiceValueText, modifier = Modifier.weight(0.7f))
                }

                //Show the cancellation date if applicable
                if(invoice.canceldate != null) {
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        Text(text = stringResource(Res.string.cancel_date) + ":", modifier = Modifier.weight(0.3f))
                        Text(text = viewModel.formatDate(invoice.canceldate), modifier = Modifier.weight(0.7f))
                    }
                }

                //Paid amount
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(Res.string.paid) + ":", modifier = Modifier.weight(0.3f))
                    // The paid amount is shown for every invoice, cancelled ones included, while
                    // the open amount row below depends on it.
                    Text(text = viewModel.formatPrice(invoice.paid), modifier = Modifier.weight(0.7f))
                }
                //Open amount
                if(invoice.canceldate == null && invoice.paid < invoice.grossamount) {
                    // This row is skipped for cancelled invoices and for invoices where paid is at
                    // least grossamount, meaning paid in full or overpaid.
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        // The resource takes two arguments: the unpaid remainder and the invoice
                        // number. With gross 119 and paid 50, the first argument is the formatted
                        // 69. Because it is the row's only weighted child, this text takes the
                        // whole row width despite its 0.3 weight.
                        Text(text = stringResource(Res.string.pay_open_amount, viewModel.formatPrice(invoice.grossamount - invoice.paid), viewModel.formatInvoiceNumber(invoice)), modifier = Modifier.weight(0.3f), color = MaterialTheme.colors.primaryVariant)
                    }
                }

                //Duration  & contractdate range
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top) {

                    //Duration
                    var durText = stringResource(viewModel.getDurationStringResource(invoice.duration))

                    //Contract date range details
                    if(invoice.startdate != null) {
                        // With a start date, the dates go in parentheses: both dates give
                        // "duration (start - end)", and a start date alone gives "duration
                        // (start)".
                        durText += " (" + viewModel.formatDate(invoice.startdate)
                        if(invoice.enddate != null) {
                            durText += " - " + viewModel.formatDate(invoice.enddate)
                        }
                        durText += ")"
                    } else if(invoice.enddate != null) {
                        // Without a start date, an end date is shown alone in parentheses; with
                        // neither date, only the duration text remains.
                        durText += " (" + viewModel.formatDate(invoice.enddate) + ")"
                    }
                    Text(text = stringResource(Res.string.contract_date_range) + ":", modifier = Modifier.weight(0.3f))
                    Text(text = durText, modifier = Modifier.weight(0.7f))
                }
            } else {
                //No invoice as default case
                Text(text = stringResource(Res.string.no_invoice), modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.h5)
            }
        }
    }
}
