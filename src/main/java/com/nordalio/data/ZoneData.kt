/*
 * Holds one zone span by start and end time, with an Int type code.
 */
package com.nordalio.data

data class ZoneData(val startTime: Int, val endTime: Int, val type: Int)
