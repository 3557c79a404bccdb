/*
 * Serializable upload body pairing transfer credentials with one TransferData payload.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferUploadData(
    val credentials: TransferCredentials,
    val data: TransferData,
)
