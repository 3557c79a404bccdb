/*
 * Lets a screen call DiagnosticModel.openUserDetail as a plain no-argument function.
 */
package com.nordalio.model

internal class ScreenActionOpenUserDetail(private val model: DiagnosticModel) : () -> Unit {
    override fun invoke() = model.openUserDetail()
}
