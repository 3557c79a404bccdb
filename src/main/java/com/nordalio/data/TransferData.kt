package com.nordalio.data

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Sealed, so every implementation must live in this module and package. The class name travels as
 * "datatype", since TransferTemplateData has a field "type" of its own.
 */
@OptIn(ExperimentalSerializationApi::class)
@JsonClassDiscriminator("datatype")
@Serializable
sealed interface TransferData
