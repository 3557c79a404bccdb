/*
 * Serializable pairing of transfer credentials with an account id string.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class RequestAccountData(val credentials: TransferCredentials, val accountid: String)
