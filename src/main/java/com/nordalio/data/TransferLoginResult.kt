package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * Result of a transfer login.
 */
@Serializable
data class TransferLoginResult(
    val accountid: String? = null,
    val userid: String? = null,
    val token: String? = null,
    val success: Boolean = false,
    val error: String? = null
)
