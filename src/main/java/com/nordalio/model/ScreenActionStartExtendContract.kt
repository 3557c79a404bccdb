/*
 * Lets a screen call DiagnosticModel.startExtendContract as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionStartExtendContract(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.startExtendContract()
}
