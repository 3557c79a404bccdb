/*
 * Sorts ThresholdEntity records by their time field, earliest first, via compareValues.
 */
package com.nordalio.model

import com.nordalio.database.ThresholdEntity

internal class AddThresholdTimeComparator : Comparator<ThresholdEntity> {
    override fun compare(a: ThresholdEntity, b: ThresholdEntity): Int =
        compareValues(a.time, b.time)
}
