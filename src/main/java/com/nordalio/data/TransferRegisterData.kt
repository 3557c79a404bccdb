package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * Daten für die Registrierung
 */
@Serializable
data class TransferRegisterData(
    val name: String,
    val email: String,
    val country: String,
    val vatid: String? = null,
    val taxnumber: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val homepage: String? = null,
    val username: String? = null,
    val useremail: String? = null,
    val password: String,
    val duration: String
) : TransferData
