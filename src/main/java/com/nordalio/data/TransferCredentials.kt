/*
 * Transfer credentials; no field has a default, so decoding fails when any field is missing.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferCredentials(
    val version: Int,
    val clientid: String,
    val accountid: String,
    val userid: String,
    val token: String,
)
