/*
 * Bundles credentials and a diagnosticid with a list of ThresholdEntity rows for serialization;
 * every field is required.
 */
package com.nordalio.data

import com.nordalio.database.ThresholdEntity
import kotlinx.serialization.Serializable

@Serializable
data class TransferThresholdsData(
    val credentials: TransferCredentials,
    val diagnosticid: String,
    val thresholds: List<ThresholdEntity>
)
