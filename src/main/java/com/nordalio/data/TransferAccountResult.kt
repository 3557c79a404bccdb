package com.nordalio.data

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Result of a transfer-account request: account details plus a success flag and error message.
 */
@Serializable
data class TransferAccountResult(
    // Account details
    val id: String? = null,
    val name: String? = null,
    val email: String? = null,
    val country: String? = null,
    val vatid: String? = null,
    val taxnumber: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val homepage: String? = null,

    // Timestamps
    val created: Long = 0,
    val modified: Long = 0,

    // Validity date
    @Serializable(with = LocalDateIso8601Serializer::class)
    val valid: LocalDate? = null,

    // Result status
    val success: Boolean = false,
    val error: String? = null
)
