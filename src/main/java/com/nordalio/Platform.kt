package com.nordalio

import androidx.compose.ui.text.intl.Locale

/**
 * The interface to provide cross-platform functionality
 */
interface Platform {
    val name: String
    val versionInfo: String

    /**
     * With the defaults, 5 formats as "5" and 1.5 as "1.5".
     */
    fun formatAmount(amount: Int, minFraction: Int = 0, maxFraction: Int = 2): String
    fun formatAmount(amount: Float, minFraction: Int = 0, maxFraction: Int = 2): String

    suspend fun switchBeep(done: Boolean)
    fun keepScreenOn(keep: Boolean): Boolean

    fun hasFileSystem(): Boolean

    /**
     * price is in hundredths and always shows two fraction digits.
     */
    fun formatPrice(price: Int): String
    fun setLocale(locale: Locale)
}

/**
 * The platform functions used by the formatters and the model.
 */
val platform: Platform = getPlatform()
