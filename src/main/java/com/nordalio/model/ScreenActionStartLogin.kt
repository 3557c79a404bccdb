/*
 * Lets a screen call DiagnosticModel.startLogin as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionStartLogin (private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.startLogin()
}
