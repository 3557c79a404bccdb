/*
 * Computes label positions for chart axes as RulerPoints of text and pixel offset: value labels up
 * a vertical ruler, load labels along a horizontal axis, and time labels. calcRulerSteps turns the
 * available height into a step count for calcRulerPoints. roundUnitStep snaps raw steps to round
 * numbers for calcTimePoints and roundLoad.
 */
package com.nordalio.ui

import com.nordalio.data.SensorType
import com.nordalio.data.UnitData
import com.nordalio.model.Formatter
import kotlin.math.ceil
import kotlin.math.max

fun calcRulerSteps(height: Float, textHeight: Float) : Int {
    // We need at least a textHeight of spacing between steps
    val maxSteps = (height / (textHeight * 1.75)).toInt()
    return when {
        maxSteps >= 100 -> 100
        maxSteps >= 50 -> 50
        maxSteps >= 10 -> 10
        maxSteps >= 5 -> 5
        maxSteps >= 3 -> 3
        maxSteps >= 2 -> 2
        else -> maxSteps
    }
}

fun calcRulerPoints(
    formatter: Formatter,
    unit: UnitData,
    height: Float,
    steps: Int
) : List<RulerPoint> {
    if (steps == 0)
        return emptyList()

    val range = unit.maxValue - unit.minValue

    if (range <= 0)
        return emptyList()

    val unitFactor = height / range
    val unitStep = range.toFloat() / steps
    if (unitStep < 1.0) // Rounding issue
        //TODO: Increase the precision
        return emptyList()

    var u = unit.minValue.toFloat()
    var p = 0.0f
    val list = mutableListOf<RulerPoint>()
    while(u <= unit.maxValue) {
        val text = formatter.formatSensorValue(unit.type.value, u.toInt())
        // Y is measured up from the bottom: with min 0, max 100, height 200 and 5 steps, labels 0
        // to 100 land at y 200, 160, and so on down to 0.
        list.add(RulerPoint(text, height - (unitFactor * p)))
        u += unitStep
        p += unitStep
    }
    return list
}

fun calcLoadPoints(
    formatter: Formatter,
    unit: UnitData,
    width: Float,
    steps: Int
) : List<RulerPoint> {
    if (steps == 0)
        return emptyList()

    val range = unit.maxValue - unit.minValue

    if (range <= 0)
        return emptyList()

    val unitFactor = width / range
    val unitStep = range.toFloat() / steps
    var u = unit.minValue.toFloat()
    var p = 0.0f
    val list = mutableListOf<RulerPoint>()
    while (u <= unit.maxValue) {
        val text = formatter.formatSensorValue(unit.type.value, u.toInt())
        // Unlike calcRulerPoints, x grows from the left edge, starting at 0.
        list.add(RulerPoint(text, unitFactor * p))
        u += unitStep
        p += unitStep
    }
    return list
}

fun calcTimePoints(d: Int, factorOfTime: Float, width: Float, textWidth: Float): List<RulerPoint> {
    val list = mutableListOf<RulerPoint>()
    val maxSteps = (width / (textWidth * 2)).toInt()
    if (maxSteps == 0)
        return emptyList()
    // For example, d 600, width 400 and textWidth 20 give 10 steps of at least 60, which stays 60
    // after rounding, so the labels are 0, 60, and so on up to 600.
    val minUnitStep = max(d / maxSteps, 1)
    val unitStep = roundUnitStep(minUnitStep)
    for (u in 0..d step unitStep)
        list.add(RulerPoint(u.toString(), u * factorOfTime))

    return list
}

/**
 * Large steps round up to a multiple of 500, 100, 50 or 10, and small ones to a fixed 5, 10, 20 or
 * 50. For example, 1203 becomes 1500, 23 becomes 50 and 0 becomes 1.
 */
fun roundUnitStep(step: Int): Int {
    return when {
        step < 1 -> {
            1
        }
        step > 1000 -> {
            ((step - 1) / 500 + 1) * 500
        }
        step > 500 -> {
            ((step - 1) / 100 + 1) * 100
        }
        step > 100 -> {
            ((step - 1) / 50 + 1) * 50
        }
        step > 50 -> {
            ((step - 1) / 10 + 1) * 10
        }
        step > 20 -> {
            50
        }
        step > 10 -> {
            20
        }
        step > 5 -> {
            10
        }
        step > 1 -> {
            5
        }
        else -> {
            step
        }
    }
}

fun roundLoad(formatter: Formatter, type: Int, value: Int): Int {
    // Treadmill speed is rounded in display units, keeping the ceiling up to 15, then converted
    // back to internal units.
    return if (type == SensorType.TreadmillSpeedControl.value) {
        val s = formatter.internalSpeedToDisplay(value)
        val d = ceil(s).toInt()
        val r =
            if (d > 15) {
                roundUnitStep(d)
            } else {
                d
            }
        formatter.displaySpeedToInternal(r.toFloat())
    } else
        roundUnitStep(value)
}
