/*
 * Lets a screen call DiagnosticModel.showInvoices as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionShowInvoices(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.showInvoices()
}
