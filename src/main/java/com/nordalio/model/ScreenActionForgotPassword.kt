/*
 * Lets a screen call DiagnosticModel.forgotPassword as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionForgotPassword(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.forgotPassword()
}
