/*
 * Sorts PointEntity records by time, earliest first; being private, it is visible only within this
 * file.
 */
package com.nordalio.model

import com.nordalio.database.PointEntity

private class LoadCurveTimeComparator : Comparator<PointEntity> {
    override fun compare(a: PointEntity, b: PointEntity): Int =
        compareValues(a.time, b.time)
}
