/*
 * Lets a screen call DiagnosticModel.askRemoveSensor as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionAskRemoveSensor(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.askRemoveSensor()
}
