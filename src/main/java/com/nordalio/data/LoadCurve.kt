/*
 * Describes a titled curve of LoadPoint values with integer type, colour and chart type, an
 * optional person, and creation and maxCurveId numbers.
 */
package com.nordalio.data

import com.nordalio.database.PersonEntity

/**
 * Only type, values, color and title must be passed, and every other field falls back to false,
 * zero or null.
 */
data class LoadCurve(
    val type: Int,
    val values: List<LoadPoint>,
    val color: Int,
    val title: String,
    val displayType: Boolean = false,
    val currentValue: Int = 0,
    val person: PersonEntity?=null,
    val chartType: Int = 0,
    val creation: Long = 0,
    val maxCurveId: Long = 0
)
