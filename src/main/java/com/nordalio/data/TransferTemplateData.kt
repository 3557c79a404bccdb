/*
 * Holds one template as a serializable TransferData record.
 */
package com.nordalio.data

import kotlinx.serialization.Serializable

/**
 * Only data has no default, so it alone is required when decoding.
 */
@Serializable
data class TransferTemplateData(
    val id: String = "",
    val deleted: Boolean = false,
    val modified: Long = 0L,
    val type: Int = 0,
    val name: String = "",
    val data: String,
) : TransferData {



}
