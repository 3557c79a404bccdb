/*
 * Connectivity levels, each paired with an integer code from -1 to 2.
 */
package com.nordalio.internet

enum class InternetAccessType(val value: Int) {
    NO_ACCESS(-1),
    NO_UNKNOWN(0),
    CELLULAR(1),
    STABLE(2)
}
