package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * Sealed, so every implementation must live in this module and package.
 */
@Serializable
sealed interface TransferData
