/*
 * Password-change result; kotlinx.serialization fills any absent field with its default: null or
 * false.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferChangePasswordResult(
    val token: String? = null,
    val success: Boolean = false,
    val error: String? = null,
)
