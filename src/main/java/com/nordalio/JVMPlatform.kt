/*
 * Implements the shared Platform contract for the desktop JVM. It reports the Java runtime version
 * and a build version read from a bundled properties file. Numbers are formatted with the
 * default-locale NumberFormat, tones play through SoundUtils, and setLocale changes the JVM
 * default locale. Every formatting call builds a fresh NumberFormat.getInstance(), so a setLocale
 * call affects all later formatting.
 */
package com.nordalio

import androidx.compose.ui.text.intl.Locale
import java.io.InputStream
import java.text.NumberFormat
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JVMPlatform: Platform {
    override val name: String = "Java ${System.getProperty("java.version")}"
    /**
     * Recomputed on every read: up to four resource paths are tried in turn, where a name without
     * a leading slash resolves against this class's package and one with a slash resolves against
     * the classpath root.
     */
    override val versionInfo: String
        get() {
            var stream: InputStream? = null
            var version = "Unknown Version"
            try {
                stream = this.javaClass.getResourceAsStream("build.properties")
                if (stream == null) {
                    stream = this.javaClass.getResourceAsStream("/build.properties")
                }
                if (stream == null) {
                    stream = this.javaClass.getResourceAsStream("resources/build.properties")
                }
                if (stream == null) {
                    stream = this.javaClass.getResourceAsStream("/resources/build.properties")
                }
                val prop = Properties()
                // With no file found, stream is still null, load throws, and the catch keeps
                // "Unknown Version".
                prop.load(stream)
                version = prop.getProperty("version_name")
            } catch (e: Exception) {
                // missing or unreadable build.properties: keep the fallback text
            } finally {
                // Runs whether load succeeded or threw, closing whichever stream was opened.
                stream?.close()
            }
            return version
        }

    /**
     * Ints carry no fraction, so minFraction only pads zeros: 1234567 with minFraction 2 gives
     * "1,234,567.00" in a US locale.
     */
    override fun formatAmount(amount: Int, minFraction: Int, maxFraction: Int): String {
        val format = NumberFormat.getInstance()
        with(format) {
            isGroupingUsed = true
            minimumFractionDigits = minFraction
            maximumFractionDigits = maxFraction
        }
        return format.format(amount)
    }

    /**
     * The fraction digits are set the same way as the Int overload, so 3.14159f with maxFraction 2
     * formats as "3.14".
     */
    override fun formatAmount(amount: Float, minFraction: Int, maxFraction: Int): String {
        val format = NumberFormat.getInstance()
        with(format) {
            isGroupingUsed = true
            minimumFractionDigits = minFraction
            maximumFractionDigits = maxFraction
        }
        return format.format(amount)
    }

    override suspend fun switchBeep(done: Boolean) {
        beep(done)
    }

    /**
     * Runs on the IO dispatcher so the tone does not block the caller's thread. Any exception from
     * SoundUtils.tone is dropped, so a failed beep never reaches switchBeep's caller.
     */
    suspend fun beep(done: Boolean) = withContext(Dispatchers.IO) {
        try {
            if (done) {
                SoundUtils.tone(400, 500)
            } else {
                SoundUtils.tone(900, 100)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Returning false tells callers the request had no effect.
     */
    override fun keepScreenOn(keep: Boolean): Boolean {
        // not supported for JVM
        return false
    }

    override fun hasFileSystem(): Boolean  = true

    /**
     * Treats price as hundredths: 12345 becomes 123.45 and always shows exactly two fraction
     * digits, giving "123.45".
     */
    override fun formatPrice(price: Int): String {
        val format = NumberFormat.getInstance()
        with(format) {
            isGroupingUsed = true
            minimumFractionDigits= 2
            maximumFractionDigits = 2
        }
        return format.format(price.toFloat() / 100.0)
    }

    override fun setLocale(locale: Locale) {
        // The default is JVM-wide, so every later NumberFormat.getInstance() here uses this
        // language and region.
        val l = java.util.Locale(locale.language, locale.region)
        java.util.Locale.setDefault(l)
    }
}
