/*
 * Serializable bundle pairing one transfer person with its complete diagnostics list.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferPersonWithDiagnosticsData(
    val person: TransferPersonData,
    val diagnostics: List<TransferDiagnosticComplete>
)
