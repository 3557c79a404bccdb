/*
 * Defines a five-zone training model: an ordered set of threshold types, the zones between them,
 * and how some thresholds are derived. Derived IANS Begin/End thresholds come from the heart-rate
 * moving-average line, and a DevelopmentEnd threshold comes from the load collapse.
 * calculateExtraZones edits a threshold list in place and re-sorts it by time. calculateZones then
 * pairs neighbouring thresholds, in list order, through getZoneTypeBetweenThresholds to build
 * zones. All lookups of time indices, calculated loads, load collapse and maximum heart rate go
 * through the shared viewModel.
 */
package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.LineData
import com.nordalio.data.SensorType
import com.nordalio.data.ThresholdType
import com.nordalio.data.ZoneData
import com.nordalio.data.ZoneType
import com.nordalio.database.ThresholdEntity
import kotlin.math.max
import kotlin.math.min

class DomainModel5Zones(val viewModel: DiagnosticModel): DomainModel {
    override fun getMovingAverageDuration(): Int { return 150 }

    override fun getThresholdTypes(): List<ThresholdType> {
        // The trimming in getThresholdTypesForDropdown compares .value from both ends of this
        // list, so the list must stay in ascending value order.
        return listOf(ThresholdType.Begin,
            ThresholdType.RegenerativeRangeEnd,
            ThresholdType.BasicEnduranceStep,
            ThresholdType.IndividualAnaerobicBegin,
            ThresholdType.IndividualAnaerobicThreshold,
            ThresholdType.IndividualAnaerobicEnd,
            ThresholdType.DevelopmentEnd)
    }

    /**
     * With a bound given, the full list is trimmed to values within [leftType, rightType], and
     * this list includes the IANS Begin/End types. For example, leftType =
     * BasicEnduranceStep.value gives a list starting at BasicEnduranceStep. With no bounds, or if
     * trimming leaves nothing, the shorter default list without the IANS Begin/End types is
     * returned.
     */
    override fun getThresholdTypesForDropdown(leftType: Int?, rightType: Int?): List<ThresholdType> {
        val def = listOf(ThresholdType.Begin,
            ThresholdType.RegenerativeRangeEnd,
            ThresholdType.BasicEnduranceStep,
            ThresholdType.IndividualAnaerobicThreshold,
            ThresholdType.DevelopmentEnd)
        if (leftType == null && rightType == null)
            return def

        var types = getThresholdTypes().toMutableList()
        if (leftType != null) {
            while (types.isNotEmpty() && types.first().value < leftType)
                types.removeFirst()

            if (types.isEmpty())
                return def
        }
        if (rightType != null) {
            while (types.isNotEmpty() && types.last().value > rightType)
                types.removeLast()

            if (types.isEmpty())
                return def
        }
        return types
    }

    /**
     * Linear scan that returns on the first entry whose type matches, so duplicates make no
     * difference.
     */
    protected fun containsThreshold(thresholds: List<ThresholdEntity>, type: Int): Boolean {
        for (t in thresholds) {
            if (t.type == type)
                return true
        }
        return false
    }

    /**
     * Only these three are required, because Begin/End around IANS and DevelopmentEnd can be
     * derived by calculateExtraZones.
     */
    override fun containsAllThresholds(thresholds: List<ThresholdEntity>): Boolean {
        return containsThreshold(thresholds, ThresholdType.RegenerativeRangeEnd.value) &&
                containsThreshold(thresholds, ThresholdType.BasicEnduranceStep.value) &&
                containsThreshold(thresholds, ThresholdType.IndividualAnaerobicThreshold.value)
    }

    override fun getZoneTypes(): List<ZoneType> {
        return listOf(ZoneType.Regenerative, ZoneType.BasicEndurance1, ZoneType.BasicEndurance2,
            ZoneType.IndividualAnaerobicStep, ZoneType.Development)
    }

    /**
     * Acts only when the given threshold is the IANS threshold, and mutates the list in place.
     * Returns true if either derived threshold was recomputed.
     */
    override fun calculateExtraZones(chart: ChartData, threshold: ThresholdEntity, thresholds: MutableList<ThresholdEntity>): Boolean {
        var result = false
        if (threshold.type == ThresholdType.IndividualAnaerobicThreshold.value) {
            if (shouldCalculateIansBeginAndEnd(chart, threshold, thresholds)) {
                result = true
                calculateIansBeginAndEnd(chart, threshold, thresholds)
            }
            if (shouldCalculateDevelopmentEnd(threshold, thresholds)) {
                result = true
                calculateDevelopmentEnd(chart, threshold, thresholds)
            }
        }
        return result
    }

    override fun calculateZones(chart: ChartData): List<ZoneData> {
        val thresholds = chart.thresholds
        val zones = mutableListOf<ZoneData>()
        // Starting from time 0 and type 0 makes the first zone begin at the chart start. For
        // example, getZoneTypeBetweenThresholds(0, RegenerativeRangeEnd) gives Regenerative.
        var lastTime = 0
        var lastType = 0
        for (threshold in thresholds) {
            // Thresholds at or before time 0, or past the chart duration, are ignored and do not
            // move the zone boundary.
            if (threshold.time <= 0 || threshold.time > chart.duration)
                continue

            // An IANS threshold right after IANS Begin is skipped without updating
            // lastType/lastTime, so the Begin-to-End span becomes one IndividualAnaerobicStep
            // zone. Example: RRE@600, BES@1200, IAB@1800, IAT@2000, IAE@2200 and duration 2600
            // give Regenerative 0–600, BE1 600–1200, BE2 1200–1800, IAS 1800–2200 and Development
            // 2200–2600.
            if (threshold.type != ThresholdType.IndividualAnaerobicThreshold.value ||
                lastType != ThresholdType.IndividualAnaerobicBegin.value) {
                val zoneType = getZoneTypeBetweenThresholds(lastType, threshold.type)
                if (zoneType != null) {
                    zones.add(ZoneData(lastTime, threshold.time, zoneType.value))
                }
                lastType = threshold.type
                lastTime = threshold.time
            }
        }
        // Type 0 marks the chart end, so the last threshold is paired with the chart duration to
        // close the final zone.
        val zoneType = getZoneTypeBetweenThresholds(lastType, 0)
        if (zoneType != null) {
            zones.add(ZoneData(lastTime, chart.duration, zoneType.value))
        }
        return zones
    }

    // type1 is the first of 2 thresholds in the chart
    // type2 is the second
    fun getZoneTypeBetweenThresholds(type1: Int,type2: Int): ZoneType? {
        // The zone is mostly decided by the threshold that ends it. The earlier type only matters
        // before IANS Begin and at the chart end. Pairs with no case, such as IAB after
        // DevelopmentEnd, fall through to null and produce no zone.
        when (type2) {
            ThresholdType.RegenerativeRangeEnd.value -> return ZoneType.Regenerative

            ThresholdType.BasicEnduranceStep.value -> return ZoneType.BasicEndurance1

            ThresholdType.IndividualAnaerobicBegin.value -> {
                if (type1 == ThresholdType.RegenerativeRangeEnd.value) {
                    return ZoneType.BasicEndurance1
                } else if (type1 == ThresholdType.BasicEnduranceStep.value) {
                    return ZoneType.BasicEndurance2
                } else if (type1 == ThresholdType.Begin.value) {
                    return ZoneType.Regenerative
                }
            }

            // No zone ends at the IANS threshold, but calculateZones still moves its boundary to
            // it unless it follows IANS Begin.
            ThresholdType.IndividualAnaerobicThreshold.value -> return null

            ThresholdType.IndividualAnaerobicEnd.value -> return ZoneType.IndividualAnaerobicStep

            ThresholdType.DevelopmentEnd.value -> return ZoneType.Development

            // After DevelopmentEnd there is no matching branch, so no trailing zone follows it.
            0 -> {
                if (type1 == ThresholdType.IndividualAnaerobicEnd.value) {
                    return ZoneType.Development
                } else if (type1 == ThresholdType.IndividualAnaerobicThreshold.value) {
                    return ZoneType.Development
                } else if (type1 == ThresholdType.BasicEnduranceStep.value) {
                    return ZoneType.BasicEndurance2
                } else if (type1 == ThresholdType.RegenerativeRangeEnd.value) {
                    return ZoneType.BasicEndurance1
                } else if (type1 == ThresholdType.Begin.value) {
                    return null
                }
            }

            else -> return null
        }
        return null
    }

    /**
     * If Begin or End appears more than once, the last one in list order is used. Recalculation is
     * needed when either is missing or they do not strictly bracket the IANS time.
     */
    fun shouldCalculateIansBeginAndEnd(chart: ChartData, iansThreshold: ThresholdEntity, thresholds: List<ThresholdEntity>): Boolean {
        var begin: ThresholdEntity? = null
        var end: ThresholdEntity? = null
        for (threshold in thresholds) {
            if (threshold.type == ThresholdType.IndividualAnaerobicBegin.value) {
                begin = threshold
            } else if (threshold.type == ThresholdType.IndividualAnaerobicEnd.value) {
                end = threshold
            }
        }
        if (begin == null || end == null)
            return true

        if (begin.time >= iansThreshold.time)
            return true
        else if (end.time <= iansThreshold.time)
            return true

        return false
    }

    fun calculateIansBeginAndEnd(chart: ChartData, iansThreshold: ThresholdEntity, thresholds: MutableList<ThresholdEntity>) {
        // The old Begin/End are removed before any early return. A low heart rate or a missing
        // heart-rate line therefore leaves the list without them.
        thresholds.removeAll {
            it.type == ThresholdType.IndividualAnaerobicBegin.value ||
                    it.type == ThresholdType.IndividualAnaerobicEnd.value
        }

        val heartrate = iansThreshold.heartrate
        // Begin and End are stored with heartrate ∓2, so values of 2 or less would give a
        // non-positive Begin heart rate.
        if (heartrate <= 2)
            return

        // Get the heartrate values
        var heartrateLine: LineData? = null
        // Only the first moving-average line of heart-rate type is used.
        for (line in chart.movingAvgLines) {
            if (line.curve.type == SensorType.HeartRate.value) {
                heartrateLine = line
                break
            }
        }

        heartrateLine?.let {
            var heartrateValues = it.values
            // The search window reaches at most maxDuration before and after the IANS time, and
            // the result is widened to at least minDuration on each side.
            val maxDuration = 300
            val minDuration = 150

            var startIndex = viewModel.findIndexForTime(heartrateValues, iansThreshold.time)

            // Starting from IANS threshold, look for where the heartrate drops below IANS HR +-1
            // or the maximum time limit has been reached
            var startTime = iansThreshold.time
            var endTime = iansThreshold.time
            val minTime = max(iansThreshold.time - maxDuration, 0)
            // Walks backwards from the sample before startIndex. It stops at the first sample
            // older than minTime or below IANS HR − 1. If the loop runs out, startTime stays at
            // the IANS time and the minimum rule below applies.
            var i = startIndex - 1
            while (i >= 0) {
                val p = heartrateValues[i]
                if (p.time < minTime || p.value < iansThreshold.heartrate - 1) {
                    startTime = p.time
                    break
                }
                i -= 1
            }
            // Example: IANS at 1000 with HR 160 and a sample of 158 at 880 stops the search at
            // 880. The gap of 120 is under 150, so startTime becomes 850.
            if (iansThreshold.time - startTime < minDuration) {
                startTime = max(iansThreshold.time - minDuration, 0)
            }
            // The base load duration is the diagnostic interval, or 3000 if none is set
            var duration = 3000
            if (chart.diagnostic.interval > 0) {
                duration = chart.diagnostic.interval
            }
            // Without load data the Begin threshold gets load 0.
            val loadStart = if (chart.load == null) 0 else viewModel.getCalculatedLoadAtTime(
                chart.load.values,
                startTime,
                duration
            )


            thresholds.add(
                ThresholdEntity(
                    chart.diagnostic.id,
                    ThresholdType.IndividualAnaerobicBegin.value,
                    startTime,
                    loadStart,
                    heartrate - 2
                )
            )

            val maxTime = min(iansThreshold.time + maxDuration, chart.duration)
            // Mirrors the backward search going forward. It stops past maxTime or above IANS HR +
            // 1, and is clamped to the chart duration.
            i = startIndex + 1
            while (i < heartrateValues.size) {
                val p = heartrateValues[i]
                if (p.time > maxTime || p.value > iansThreshold.heartrate + 1) {
                    endTime = p.time
                    break
                }
                i += 1
            }
            if (endTime - iansThreshold.time < minDuration) {
                endTime = min(iansThreshold.time + minDuration, chart.duration)
            }
            // The same base duration as for Begin is used, so both loads are calculated the same
            // way.
            val loadEnd = if (chart.load == null) 0 else viewModel.getCalculatedLoadAtTime(
                chart.load.values,
                endTime,
                duration
            )
            thresholds.add(
                ThresholdEntity(
                    chart.diagnostic.id,
                    ThresholdType.IndividualAnaerobicEnd.value,
                    endTime,
                    loadEnd,
                    heartrate + 2
                )
            )

            // Sorting by time keeps the new entries in position for the ordered walk in
            // calculateZones.
            if (thresholds.size > 1)
                thresholds.sortBy { it.time }
            return
        }
        return
    }

    /**
     * Only checks whether a DevelopmentEnd exists, not its time. Any existing one blocks
     * recalculation.
     */
    fun shouldCalculateDevelopmentEnd(iansThreshold: ThresholdEntity, thresholds: List<ThresholdEntity>): Boolean {
        var end: ThresholdEntity? = null
        for (threshold in thresholds) {
            if (threshold.type == ThresholdType.DevelopmentEnd.value) {
                end = threshold
            }
        }
        if (end == null)
            return true

        return false
    }

    fun calculateDevelopmentEnd(chart: ChartData, iansThreshold: ThresholdEntity, thresholds: MutableList<ThresholdEntity>){
        // The old DevelopmentEnd is removed first. Without a load collapse or load values, the
        // list is left without one.
        thresholds.removeAll {
            it.type == ThresholdType.DevelopmentEnd.value }

        val loadCollapse = viewModel.getLoadCollapse(chart)
        if (loadCollapse != null && chart.load?.values != null) {
            // Uses the same interval-or-3000 base duration as the IANS Begin/End loads.
            var duration = 3000
            if (chart.diagnostic.interval > 0) {
                duration = chart.diagnostic.interval
            }
            val lastLoad = viewModel.getCalculatedLoadAtTime(chart.load.values, loadCollapse.time, duration, true)
            // A negative maximum heart rate is clamped to 0 before it is stored.
            val heartRate = max(viewModel.getMaximumHeartRateValue(chart), 0)

            thresholds.add(
                ThresholdEntity(
                    chart.diagnostic.id,
                    ThresholdType.DevelopmentEnd.value,
                    loadCollapse.time,
                    lastLoad,
                    heartRate
                )
            )

            // Re-sorting places the new DevelopmentEnd at its time position for calculateZones.
            if (thresholds.size > 1)
                thresholds.sortBy { it.time }
        }
    }
}
