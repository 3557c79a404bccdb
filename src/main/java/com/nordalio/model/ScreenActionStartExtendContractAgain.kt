/*
 * Behaves like ScreenActionStartExtendContract: a no-argument callback running
 * DiagnosticModel.startExtendContract.
 */
package com.nordalio.model

internal class ScreenActionStartExtendContractAgain(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.startExtendContract()
}
