/*
 * Lets a screen call DiagnosticModel.askRemoveDiagnostic as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionAskRemoveDiagnostic(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.askRemoveDiagnostic()
}
