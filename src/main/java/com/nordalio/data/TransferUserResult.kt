/*
 * Serializable per-user transfer result; every property has a default, so fields absent from the
 * input decode as null, zero or false.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferUserResult(
    val id: String? = null,
    val accountid: String? = null,
    val name: String? = null,
    val email: String? = null,
    val modified: Long = 0,
    val deleted: Boolean = false,
    val success: Boolean = false,
    val error: String? = null,
)
