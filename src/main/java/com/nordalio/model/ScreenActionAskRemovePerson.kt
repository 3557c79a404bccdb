/*
 * Lets a screen call DiagnosticModel.askRemovePerson as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionAskRemovePerson(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.askRemovePerson()
}
