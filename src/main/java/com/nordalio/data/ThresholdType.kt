/*
 * Threshold points in declaration order with consecutive integer codes 0 to 6, from Begin to
 * DevelopmentEnd.
 */
package com.nordalio.data

enum class ThresholdType(val value: Int) {
    Begin(0),
    RegenerativeRangeEnd(1),
    BasicEnduranceStep(2),
    IndividualAnaerobicBegin(3),
    IndividualAnaerobicThreshold(4),
    IndividualAnaerobicEnd(5),
    DevelopmentEnd(6)
}
