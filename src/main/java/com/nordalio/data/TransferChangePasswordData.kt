/*
 * Serializable TransferData holding one required password field, which has no default value.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferChangePasswordData (
    val password: String,
) : TransferData
