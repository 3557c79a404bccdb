/*
 * Serializable login payload with version, clientid, email, password and a code that may be
 * omitted.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferLoginData(
    val version: Int,
    val clientid: String,
    val email: String,
    val password: String,
    val code: String? = null,
)
