package com.nordalio.data

import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.ThresholdEntity
import kotlinx.serialization.Serializable

/**
 * Classe para compartilhamento de dados diagnósticos de um único SMO2Person.
 */
@Serializable
data class TransferDiagnosticData(
    val credentials: TransferCredentials,
    val diagnostic: DiagnosticEntity,
    val curves: List<TransferCurveData>,
    val thresholds: List<ThresholdEntity>
)
