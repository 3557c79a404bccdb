/*
 * Serializable person record for transfer; each field has a default, so missing keys decode to
 * empty strings, false or null.
 */
package com.nordalio.data

import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The dob field is read and written as an ISO-8601 yyyy-MM-dd string.
 */
@Serializable
data class TransferPersonData(

    val id: String = "",
    val deleted: Boolean = false,
    val firstname: String = "",
    val surname: String = "",
    @Serializable(with = LocalDateIso8601Serializer::class)
    val dob: LocalDate? = null,
    val gender: String? = null,
    val weight: Int? = null,
    val height: Int? = null,
): TransferData
