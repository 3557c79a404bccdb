/*
 * Serializable account record implementing TransferData; name, email and country default to empty
 * strings, and the other fields default to null.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferAccountData (
    val name: String = "",
    val email: String = "",
    val country: String = "",
    val vatid: String? = null,
    val taxnumber: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val homepage: String? = null
) : TransferData
