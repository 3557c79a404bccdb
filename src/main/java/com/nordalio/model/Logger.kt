package com.nordalio.model

/**
 * Sink for diagnostic messages. Callers pass plain text with no level or tag.
 */
interface Logger {
    /**
     * Write a text to the log.
     * @param text Message to write.
     */
    fun log(text: String)

    /**
     * Write a text and the stack trace of an exception to the log.
     * @param text Message to write.
     * @param exc Exception to write stack trace for.
     */
    fun logException(text: String, exc: Throwable)
}
