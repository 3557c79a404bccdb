/*
 * Lets a screen call DiagnosticModel.startEditAccount as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionStartEditAccount(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.startEditAccount()
}
