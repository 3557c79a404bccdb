/*
 * Holds an outcome as a success flag plus optional error text.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * Defaults let decoded input omit either field, which yields failure with no error.
 */
@Serializable
data class TransferResult(
    val success: Boolean = false,
    val error: String? = null
)
