/*
 * Groups logging entries under a date, with an optional entry held for detail.
 */
package com.nordalio.data

import com.nordalio.database.LoggingEntity
import kotlinx.datetime.LocalDate

/**
 * The date defaults to the Unix epoch day and the entry list to empty.
 */
data class LogData(val date: LocalDate = LocalDate(1970,1,1),
                   val entries: List<LoggingEntity> = listOf(),
                   val details: LoggingEntity? = null)
