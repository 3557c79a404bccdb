package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * Classe para download de um SMO2Person.
 */
@Serializable
data class TransferDownloadPersonData(
    val credentials: TransferCredentials,
    val personid: String
)
