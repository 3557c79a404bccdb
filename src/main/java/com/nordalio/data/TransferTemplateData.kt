package com.nordalio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only data is required when decoding; other fields fall back to their defaults if missing.
 * The template type travels as "templatetype", since "type" is the class discriminator of the
 * sealed TransferData when an upload is encoded.
 */
@Serializable
data class TransferTemplateData(
    val id: String = "",
    val deleted: Boolean = false,
    val modified: Long = 0L,
    @SerialName("templatetype")
    val type: Int = 0,
    val name: String = "",
    val data: String,
) : TransferData {



}
