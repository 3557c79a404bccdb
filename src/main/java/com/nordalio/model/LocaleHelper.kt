package com.nordalio.model

import androidx.compose.ui.text.intl.Locale
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.format.DateTimeFormat
import kotlinx.datetime.format.byUnicodePattern

/**
 * All values are recomputed from Locale.current on every access, so a locale change takes effect
 * at once. Each format getter builds a new formatter per call.
 */
class LocaleHelper {
    companion object {
        /**
         * Gets the current country code (ISO 3166-1 alpha-2) e.g. DE
         * @return Current country code.
         */
        val countryCode: String
            get() {
                var country = Locale.current.region

                // three letter codes are cut to two letters by dropping the first one
                if (country.length == 3) {
                    country = country.substring(1)
                }

                return country
            }

        /**
         * Gets the current language code (ISO 639-1 alpha-2, lowercase) e.g. en
         * @return Current language code.
         */
        val languageCode: String
            get() {
                var language = Locale.current.language

                // three letter codes are cut to two letters by dropping the first one
                if (language.length == 3) {
                    language = language.substring(1)
                }

                return language
            }

        val dateFormat: DateTimeFormat<LocalDate>
            get() {
                return LocalDate.Format {
                    byUnicodePattern(datePattern)
                }
            }

        val dateTimeFormat: DateTimeFormat<LocalDateTime>
            get() {
                return LocalDateTime.Format {
                    byUnicodePattern(dateTimePattern)
                }
            }

        val dateTimeFormatForLog: DateTimeFormat<LocalDateTime>
            get() {
                return LocalDateTime.Format {
                    byUnicodePattern(dateTimePatternForLog)
                }
            }

        val dateTimeFormatForFilename: DateTimeFormat<LocalDateTime>
            get() {
                return LocalDateTime.Format {
                    // fixed pattern without separators, usable in file names
                    byUnicodePattern("yyyyMMddHHmm")
                }
            }

        val timeFormat: DateTimeFormat<LocalDateTime>
            get() {
                return LocalDateTime.Format {
                    byUnicodePattern(timePattern)
                }
            }

        val dateTimeIsoFormat: DateTimeFormat<LocalDateTime>
            get() {
                return LocalDateTime.Format {
                    // Fixed and locale-independent, with a space between date and time instead of
                    // ISO's 'T'.
                    byUnicodePattern("yyyy-MM-dd HH:mm:ss")
                }
            }

        fun formatDate(date: LocalDate): String {
            return dateFormat.format(date)
        }

        /**
         * The 24H pattern is formatted first and then rewritten to 12H for US.
         * formatDateTimeForLog and formatDateTimeIso never are.
         */
        fun formatDateTime(date: LocalDateTime): String {
            val formatted = dateTimeFormat.format(date)
            return replace12HTime(date, formatted)
        }

        fun formatDateTimeForLog(date: LocalDateTime): String {
            return dateTimeFormatForLog.format(date)
        }

        fun formatDateTimeForFilename(date: LocalDateTime): String {
            return dateTimeFormatForFilename.format(date)
        }

        fun formatTime(date: LocalDateTime): String {
            val formatted = timeFormat.format(date)
            return replace12HTime(date, formatted)
        }

        /**
         * Rewrites the hour in text to 12H with an am/pm suffix, only for US. Expects two hour
         * digits right before the first colon and two minute digits after it. Anything after the
         * minutes is dropped. Example: "03/05/2024 15:30" gives "03/05/2024 3:30 pm".
         */
        fun replace12HTime(date: LocalDateTime, text: String): String {
            if (this.is12HTime) {
                // get hours in 24H format
                val colonIndex = text.indexOf(":")

                // ensure formatted string is valid
                if (colonIndex < 2) {
                    // With no colon (-1) or fewer than two characters before it, text is returned
                    // unchanged.
                    return text
                }

                // replace it by matching 12H
                val hours24 = date.hour
                val amPm = if (hours24 >= 12) {
                    " pm"
                } else {
                    " am"
                }
                // Hour 0 maps to 12 am and 12 stays 12 pm. The result is not zero-padded.
                val hours12 = if (hours24 > 12) {
                    hours24 - 12
                } else if (hours24 == 0) {
                    12
                } else {
                    hours24
                }

                // adjust output
                val startTime = text.substring(0, colonIndex - 2)
                // For "03/05/2024 15:30", colonIndex is 13, so the start is "03/05/2024 " (0..10)
                // and the end is ":30" (13..15).
                val endTime = text.substring(colonIndex, colonIndex + 3)
                return startTime + hours12 + endTime + amPm
            } else {
                return text
            }
        }

        fun formatDateTimeIso(date: LocalDateTime): String {
            return dateTimeIsoFormat.format(date)
        }

        /**
         * Try to parse an input date string in multiple formats like 01.01.00, 1.1.00, 01.01.2000, 1.1.2000
         * @param text Input date string in local date format
         * @return Parsed date
         * @throws IllegalArgumentException if no format matched
         */
        fun parseDate(text: String): LocalDate {
            // Patterns are tried in order, long forms first. US accepts only the four-digit-year
            // form.
            val patterns = this.parseDatePattern
            var exception: IllegalArgumentException? = null

            for (pattern in patterns) {
                try {
                    return LocalDate.parse(text, LocalDate.Format {
                        byUnicodePattern(pattern)
                    })
                } catch (e: IllegalArgumentException) {
                    // Only the first failure is kept, so the error reports the primary pattern
                    // rather than the last fallback.
                    if (exception == null) {
                        exception = e
                    }
                }
            }

            // rethrow exception of first try
            throw exception ?: IllegalArgumentException()
        }

        /**
         * Check if imperial system is used by default.
         * @return True if default is imperial.
         */
        val isImperialDefault: Boolean
            get() {
                val countryCode = this.countryCode

                // Codes are compared exactly, so only "US", "GB" and "UK" yield true.
                return countryCode == "GB" || countryCode == "UK" || countryCode == "US"
            }

        /**
         * Check if the current language is German.
         * @return True if the language is German.
         */
        val isGermanLanguage: Boolean
            get() {
                return languageCode == "de"
            }

        /**
         * Check if letter paper format should be set to US Letter.
         * @return True if default is US Letter.
         */
        val isUSLetterDefault: Boolean
            get() {
                val countryCode = this.countryCode

                return countryCode == "US" || countryCode == "CA" || countryCode == "PH"
            }

        /**
         * Check if a country is Germany.
         * @param country Country iso code.
         * @return True if the given country is Germany.
         */
        fun isDECountry(country: String): Boolean {
            return country == "DE"
        }

        /**
         * Check if a country is in the European Union.
         * @param country Country iso code.
         * @return True if the given country is in the European Union.
         */
        fun isEUCountry(country: String): Boolean {
            // check if in list
            return country == "AT" || country == "BE" || country == "BG" || country == "CY" || country == "CZ" || country == "DE" || country == "DK" || country == "EE" || country == "EL" || country == "ES" || country == "FI" || country == "FR" || country == "HR" || country == "HU" || country == "IE" || country == "IT" || country == "LT" || country == "LU" || country == "LV" || country == "MT" || country == "NL" || country == "PL" || country == "PT" || country == "RO" || country == "SE" || country == "SI" || country == "SK"
        }

        private val datePattern: String
            get() {
                // Both "GB" and "UK" select the day-first slash form. Every other region gets the
                // dotted form.
                return when (countryCode) {
                    "US" -> "MM/dd/yyyy" // US format
                    "GB", "UK" -> "dd/MM/yyyy" // UK format
                    else -> "dd.MM.yyyy"
                }
            }

        private val parseDatePattern: List<String>
            get() {
                // The first entry for each region equals datePattern, so formatDate output parses
                // back.
                return when (countryCode) {
                    "US" -> listOf("MM/dd/yyyy")
                    "GB", "UK" -> listOf("dd/MM/yyyy", "d/M/yyyy", "dd/MM/yy", "d/M/yy")
                    else -> listOf("dd.MM.yyyy", "d.M.yyyy", "dd.MM.yy", "d.M.yy")
                }
            }

        val is12HTime: Boolean
            get() {
                // Only US switches to 12H output. The patterns themselves stay 24H and are
                // rewritten by replace12HTime.
                return countryCode == "US" // US locale
            }

        private val dateTimePattern: String
            get() {
                return when (countryCode) {
                    "US" -> "MM/dd/yyyy HH:mm" // US format
                    "GB", "UK" -> "dd/MM/yyyy HH:mm" // UK format
                    else -> "dd.MM.yyyy HH:mm"
                }
            }

        private val dateTimePatternForLog: String
            get() {
                return when (countryCode) {
                    "US" -> "MM/dd/yyyy HH:mm:ss" // US format
                    "GB", "UK" -> "dd/MM/yyyy HH:mm:ss" // UK format
                    else -> "dd.MM.yyyy HH:mm:ss"
                }
            }

        private val timePattern: String
            get() {
                // Same for all regions. The 12H conversion happens in formatTime.
                return "HH:mm"
            }
    }
}
