package com.nordalio.ui

import com.nordalio.model.DiagnosticModel

/**
 * Calls [DiagnosticModel.startSynchronize] on the received [DiagnosticModel].
 *
 * This is the reference captured by [AccountDetailScreen].
 */
private class AccountDetailStartSynchronize(
    private val receiver: DiagnosticModel
) : () -> Unit {
    /**
     * Compiles only while startSynchronize returns Unit, as () -> Unit requires.
     */
    override fun invoke() = receiver.startSynchronize()
}
