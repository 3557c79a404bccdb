/*
 * Serializable user record implementing TransferData; field defaults let payloads omit any key.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferUserData(
    val id: String = "",
    val deleted: Boolean = false,
    val name: String = "",
    val email: String = "",
) : TransferData
