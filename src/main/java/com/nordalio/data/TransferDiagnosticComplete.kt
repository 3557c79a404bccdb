/*
 * Gathers a diagnostic entity with its threshold entities and curve bundles, each curve carrying
 * its own points, into one serializable value.
 */
package com.nordalio.data

import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.ThresholdEntity
import kotlinx.serialization.Serializable

@Serializable
data class TransferDiagnosticComplete(
    val diagnostic: DiagnosticEntity,
    val curves: List<TransferCurveData>,
    val thresholds: List<ThresholdEntity>
)
