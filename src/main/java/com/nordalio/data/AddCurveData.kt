/*
 * Immutable list of curve items plus a text value, both empty by default.
 */
package com.nordalio.data

data class AddCurveData(
    val items: List<AddCurveItem> = emptyList(),
    val text: String = ""
)
