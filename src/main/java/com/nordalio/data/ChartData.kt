/*
 * Immutable snapshot of what a diagnostic chart draws: the diagnostic, left and right axis ranges
 * for the main and load plots (outer axes optional), time window, lines, load curves, thresholds
 * and zones. Every field has a default, so an empty chart can be built and then changed through
 * copy.
 */
package com.nordalio.data

import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.ThresholdEntity

data class ChartData (
    val diagnostic: DiagnosticEntity = DiagnosticEntity(creation = 0),
    val unitL: UnitData = UnitData(
        type = SensorType.MuscleOxygen,
        minValue = 0,
        maxValue = 1000
    ),
    val unitR: UnitData = UnitData(
        type = SensorType.HeartRate,
        minValue = 50,
        maxValue = 200
    ),
    val unitLOuter: UnitData? = null,
    val unitROuter: UnitData? = null,
    val unitLoadL: UnitData = UnitData(
        type = SensorType.MuscleOxygen,
        minValue = 0,
        maxValue = 1000
    ),
    val unitLoadR: UnitData = UnitData(
        type = SensorType.HeartRate,
        minValue = 50,
        maxValue = 200
    ),
    val unitLoadLOuter: UnitData? = null,
    val unitLoadROuter: UnitData? = null,
    val startDec: Int = 0,
    val duration: Int = 0,
    val durationUnit: Int = 10,
    val lines: List<LineData> = listOf(),
    val linesWithoutPause: List<LineData> = listOf(),
    val loadCurves: List<LoadCurve> = listOf(),
    val maxLoadInCurves: Int = 0,
    val movingAvgLines: List<LineData> = listOf(),
    val load: LoadData? = null,
    val thresholds: List<ThresholdEntity> = listOf(),
    val zones: List<ZoneData> = listOf(),
    val timePositionDsec: Int = -1,
    val loadPosition: Int = -1
) {
    /**
     * Re-read from the diagnostic on each access, so any copy with another diagnostic answers for
     * that one.
     */
    val isNew
        get() = diagnostic.id.isEmpty()
    /**
     * A getter that builds a new UnitData on each read, with the same 0 to 1000 range as the unitL
     * default.
     */
    val defaultUnitL
        get() = UnitData(
            type = SensorType.MuscleOxygen,
            minValue = 0,
            maxValue = 1000
        )
    /**
     * Gives 40 to 190, not the 50 to 200 of the unitR default, so resetting to it moves both axis
     * bounds by 10.
     */
    val defaultUnitR
        get() = UnitData(
            type = SensorType.HeartRate,
            minValue = 40,
            maxValue = 190
        )

}
