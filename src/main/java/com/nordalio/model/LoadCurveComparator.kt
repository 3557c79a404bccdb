package com.nordalio.model

import com.nordalio.data.LoadPoint

internal class LoadCurveComparator : Comparator<LoadPoint> {
    /**
     * Compare method used to sort load points.
     */
    override fun compare(a: LoadPoint, b: LoadPoint): Int {
        // Orders points by load alone, ascending; equal loads compare as zero.
        return compareValues(a.load, b.load)
    }
}
