package com.nordalio.model

/**
 * The auto duration is in seconds (36000). The LC duration is in milliseconds (900000).
 */
object ModelConstants {
    /**
     * Maximum duration for auto test (10 hours).
     */
    const val MAXIMUM_AUTO_DURATION: Int = 10 * 60 * 60

    /**
     * Maximum LC duration in milliseconds (15 minutes).
     */
    const val MAXIMUM_LC_DURATION_MS: Long = 15 * 60 * 1000
}
