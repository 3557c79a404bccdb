/*
 * Lets a screen call DiagnosticModel.onAccountDetail as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionOnAccountDetail(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.onAccountDetail()
}
