/*
 * Immutable account fields, each defaulting to an empty string, so AccountEditData() is fully
 * blank.
 */
package com.nordalio.data

data class AccountEditData(
    val name: String = "",
    val email: String = "",
    val vatid: String = "",
    val taxnumber: String = "",
    val phone: String = "",
    val address: String = "",
    val homepage: String = ""
)
