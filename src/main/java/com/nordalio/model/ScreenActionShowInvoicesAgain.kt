/*
 * Behaves like ScreenActionShowInvoices: a no-argument callback running
 * DiagnosticModel.showInvoices.
 */
package com.nordalio.model

internal class ScreenActionShowInvoicesAgain(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.showInvoices()
}
