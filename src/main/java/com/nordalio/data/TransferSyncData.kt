/*
 * Serializable holder pairing transfer credentials with six optional Long values, one per data
 * category, each null by default.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when any of these fields is absent from the input.
 */
@Serializable
data class TransferSyncData(
    val credentials: TransferCredentials,
    val accountSince: Long? = null,
    val usersSince: Long? = null,
    val invoicesSince: Long? = null,
    val templatesSince: Long? = null,
    val personsSince: Long? = null,
    val diagnosticsSince: Long? = null,
)
