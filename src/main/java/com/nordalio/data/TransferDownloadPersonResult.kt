/*
 * Serializable person-download outcome; every field has a default, so a decoded payload may omit
 * any of them.
 */
package com.nordalio.data

import com.nordalio.database.PersonEntity
import kotlinx.serialization.Serializable

@Serializable
data class TransferDownloadPersonResult(
    val success: Boolean = false,
    val error: String? = null,
    val person: PersonEntity? = null,
    val diagnostics: List<TransferDiagnosticComplete>? = null
)
