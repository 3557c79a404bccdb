/*
 * Serializable TransferData variant whose sole payload is a duration held as text.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Suppress("unused")
@Serializable
data class TransferExtendContractData(val duration: String)
    : TransferData {
}
