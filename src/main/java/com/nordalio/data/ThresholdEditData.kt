/*
 * Edit state for one threshold: an integer type code that defaults to Begin's, text fields held as
 * strings, and an optional message.
 */
package com.nordalio.data

data class ThresholdEditData(
    val type: Int = ThresholdType.Begin.value,
    val time: String = "", val load: String = "", val heartrate: String = "",
    val message: Message? = null
)
