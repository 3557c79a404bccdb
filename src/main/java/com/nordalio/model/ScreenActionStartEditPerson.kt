/*
 * Lets a screen call DiagnosticModel.startEditPerson as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionStartEditPerson(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.startEditPerson()
}
