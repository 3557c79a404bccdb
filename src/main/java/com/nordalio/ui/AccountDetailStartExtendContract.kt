package com.nordalio.ui

import com.nordalio.model.DiagnosticModel

/**
 * Calls [DiagnosticModel.startExtendContract] on the received [DiagnosticModel].
 *
 * This is the reference captured by [AccountDetailScreen].
 */
private class AccountDetailStartExtendContract(
    private val receiver: DiagnosticModel
) : () -> Unit {
    /**
     * Compiles only while startExtendContract returns Unit, as () -> Unit requires.
     */
    override fun invoke() = receiver.startExtendContract()
}
