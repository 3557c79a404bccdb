/*
 * Pairs a contract duration string with an integer price.
 */
package com.nordalio.data

data class ContractPriceData(
    val duration: String,
    val price: Int
)
