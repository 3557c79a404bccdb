/*
 * Wraps a LineData with time and value held as text, plus an optional message.
 */
package com.nordalio.data

data class LineValueEditData(
    val lineData: LineData,
    val time: String = "",
    val value: String = "",
    val message: Message? = null
)
