/*
 * Renders a time-based or load-based chart onto an abstract drawing surface whose primitives are
 * open methods that do nothing here, so a subclass supplies real text measurement and drawing.
 * drawDiagram is the entry point: it paints background, frame and optional legend, then lays out
 * up to four vertical rulers through createRuler, which draws tick labels and also fills two
 * shared maps with each sensor type's unit data and pixels-per-unit factor. Those maps, plus the
 * ruler positions and x-axis scale kept in the class's privately set fields, then place the grid,
 * zones, thresholds, load markers and curve polylines. The ruler positions must be computed before
 * anything that maps values to pixels, and they stay readable after the call.
 */
package com.nordalio.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import com.nordalio.data.ChartData
import com.nordalio.data.SensorConstants
import com.nordalio.data.SensorType
import com.nordalio.data.UnitData
import com.nordalio.data.ZoneType
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.Formatter
import com.nordalio.model.currentDurationDec
import com.nordalio.model.isDiscontinuousCurve
import kotlin.math.max

/**
 * Base drawing context: measureText reports zero size and every draw call does nothing, so the
 * layout math still runs but all text-dependent offsets collapse to the pad values.
 */
open class DrawContext(val backgroundColor: Color = Color.White, val settings: DiagramSettings) {
    /**
     * Left border of the plot area in pixels, written by drawDiagram from the inner left ruler;
     * before the first draw it holds the default 0.
     */
    var leftRulerXPosition = 0f
        private set
    var rightRulerXPosition = 100f
        private set
    /**
     * Vertical plot bounds in absolute pixels, already including topLeft.y; createRuler reads
     * topYPosition, so it must be set before any ruler is created.
     */
    var topYPosition = 0f
        private set
    var bottomYPosition = 100f
        private set
    /**
     * Pixels per x unit: per durationUnit of time in a time diagram, per load unit in a load
     * diagram; it stays unchanged if a load diagram has no load curve.
     */
    var factorOfXAxis = 1f
        private set

    /**
     * Every layout step depends on this result (legend wrapping, ruler width, label centering, and
     * textHeight taken from "999"), so subclasses must return the real rendered size.
     */
    open fun measureText(text: String): Size {
        return Size(0F, 0F)
    }

    open fun drawText(text: String, topLeft: Offset, color: Color? = null, fillBackground: Boolean = false) {
    }

    /**
     * Callers pass a position at the lower end of the text, since labels are placed with y = start
     * + text width, and treat the measured height as the horizontal extent of the rotated text.
     */
    open fun drawTextRotated90(
        text: String,
        topLeft: Offset,
        color: Color? = null,
        fillBackground: Boolean = false
    ) {
    }

    open fun drawLine(p1: Offset, p2: Offset, stroke: DrawLineStroke) {
    }

    open fun drawRect(topLeft: Offset, size: Size, stroke: DrawLineStroke) {
    }

    open fun drawFilledRect(topLeft: Offset, size: Size, color: Color) {
    }

    open fun drawFilledCircle(center: Offset, radius: Float, color: Color) {
    }

    open fun drawBitmap(image: ImageBitmap, topLeft: Offset, size: Size) {
    }

    /**
     * Maps the five known zone type values to fill colors from settings; any other value yields
     * null, and drawDiagram then draws no rectangle for that zone.
     */
    fun getZoneColor(zoneType: Int): Color? {
        return when (zoneType) {
            ZoneType.Regenerative.value -> settings.colorZ1
            ZoneType.BasicEndurance1.value -> settings.colorZ2
            ZoneType.BasicEndurance2.value -> settings.colorZ3
            ZoneType.IndividualAnaerobicStep.value -> settings.colorZ4
            ZoneType.Development.value -> settings.colorZ5
            else -> null
        }
    }

    /**
     * Text color per zone; null here makes the zone-name loop fall back to the fill color from
     * getZoneColor.
     */
    fun getZoneTextColor(zoneType: Int): Color? {
        return when (zoneType) {
            ZoneType.Regenerative.value -> settings.colorTextZ1
            ZoneType.BasicEndurance1.value -> settings.colorTextZ2
            ZoneType.BasicEndurance2.value -> settings.colorTextZ3
            ZoneType.IndividualAnaerobicStep.value -> settings.colorTextZ4
            ZoneType.Development.value -> settings.colorTextZ5
            else -> null
        }
    }

    /**
     * Lays out curve titles left to right in their curve colors, wrapping to a new row when a
     * title would pass size.width, and returns the height used. Example: width 200, pad 4, titles
     * 80, 80 and 60 wide: the first goes at x 0 and x becomes 88, the second at 88 and x becomes
     * 176, the third would end at 236, so it wraps to row two and the result is 2 * textHeight.
     */
    fun drawLegend(
        timeDiagram: Boolean,
        viewModel: DiagnosticModel,
        chart: ChartData,
        formatter: Formatter,
        textHeight: Float,
        topLeft: Offset,
        size: Size,
        pad: Float
    ): Float {
        var x = 0f
        var y = 0f
        if (timeDiagram) {
            for (line in chart.lines) {
                val text = line.curve.title
                val m = measureText(text)
                // The x > 0 guard keeps a title that is wider than the whole area on the current
                // row instead of leaving an empty row in front of it.
                if (x > 0 && x + m.width > size.width) {
                    y += textHeight
                    x = 0f
                }
                val c = viewModel.intToColor(line.curve.color)
                drawText(text, Offset(topLeft.x + x, topLeft.y + y), c, false)
                x += m.width + pad + pad
            }
        } else {
            for (curve in chart.loadCurves) {
                // Load-mode label: an empty title shows only the short sensor type name, otherwise
                // the title is shown, prefixed by the type name when displayType is set.
                val text: String = if (curve.title.isEmpty()) {
                    formatter.getCachedSensorTypeShortName(curve.type)
                } else {
                    if (curve.displayType) {
                        formatter.getCachedSensorTypeShortName(curve.type) + " " + curve.title
                    } else {
                        curve.title
                    }
                }
                val m = measureText(text)
                if (x > 0 && x + m.width > size.width) {
                    y += textHeight
                    x = 0f
                }
                val c = viewModel.intToColor(curve.color)
                drawText(text, Offset(topLeft.x + x, topLeft.y + y), c, false)
                x += m.width + pad + pad
            }
        }
        // One row is always counted, even with no curves, so the returned height is at least
        // textHeight.
        y += textHeight
        return y
    }

    /**
     * Draws the whole chart in a fixed order that later steps rely on. The legend shrinks the
     * area, outer rulers narrow it, inner rulers fix the plot borders, factorOfXAxis is then
     * derived from those borders, and zone fills are painted before curves so the curves lie on
     * top. timeDiagram selects duration on the x axis with chart.lines; otherwise load is on the x
     * axis with chart.loadCurves.
     */
    fun drawDiagram(
        timeDiagram: Boolean,
        viewModel: DiagnosticModel,
        chart: ChartData,
        formatter: Formatter,
        topLeftGiven: Offset,
        sizeGiven: Size,
        pad: Float,
        drawLegend: Boolean = false,
        drawCurrentCircle: Boolean = false,
        drawFrame: Boolean = false,
        drawAvg: Boolean = false
    ) {
        // "999" serves as the reference label: its height is the row height for all text, and half
        // its width is the overhang reserved for the last x-axis label.
        val m = measureText("999")
        val textHeight = m.height
        var topLeft = topLeftGiven
        var size = sizeGiven
        if (settings.background != null) {
            drawFilledRect(topLeft, size, settings.background)
        }
        if (drawFrame) {
            drawRect(topLeft, size, settings.innerLine2Stroke)
        }
        if (drawLegend) {
            // The legend consumes the top of the area, so the origin moves down and the height
            // shrinks by the returned row height.
            val y = drawLegend(timeDiagram, viewModel, chart, formatter, textHeight, topLeft, size, pad)
            size = size.copy(height = size.height - y)
            topLeft = topLeft.copy(y = topLeft.y + y)
        }
        // Portrait layout puts unit texts horizontally above the rulers and the x unit centered
        // under the axis, which needs the larger top and bottom margins below.
        val isPortrait = size.height > size.width
        val unitL: UnitData
        val unitR: UnitData
        val unitLOuter: UnitData?
        val unitROuter: UnitData?
        if (timeDiagram) {
            unitL = chart.unitL
            unitR = chart.unitR
            unitLOuter = chart.unitLOuter
            unitROuter = chart.unitROuter
        } else {
            unitL = chart.unitLoadL
            unitR = chart.unitLoadR
            unitLOuter = chart.unitLoadLOuter
            unitROuter = chart.unitLoadROuter
        }
        // Example with textHeight 10 and pad 4: portrait gives top 15 + 8 = 23 and bottom 20 + 12
        // = 32; landscape gives top 4 + 5 = 9 and bottom 10 + 8 = 18.
        val topOffsetY = if (isPortrait) {
            3 * textHeight / 2 + pad * 2
        } else {
            pad + textHeight / 2
        }
        val bottomOffsetY = if (isPortrait) {
            2 * textHeight + pad * 3
        } else {
            textHeight + pad * 2
        }

        topYPosition = topOffsetY + topLeft.y
        // Example: size.height 300, topLeft.y 0 in landscape with the numbers above gives
        // bottomYPosition 282.
        bottomYPosition = size.height - bottomOffsetY + topLeft.y
        val unitFactors = mutableMapOf<Int, Float>()
        val unitData = mutableMapOf<Int, UnitData>()

        val maxYText =
            bottomYPosition - textHeight // maximale Positions des Strings, da sonst der Y-Wert außerhalb des Ruler ist
        val rulerHeight = (bottomYPosition - topYPosition)
        // One step count shared by every ruler, so the tick labels of all units line up with the
        // same grid bands.
        val rulerSteps = calcRulerSteps(rulerHeight, textHeight)

        // The outer left ruler sits at the very left edge; its returned x becomes the new left
        // edge so the inner left ruler is drawn to its right.
        if (unitLOuter != null) {
            val x = createRuler(
                unitLOuter,
                topLeft,
                size,
                maxYText,
                0f,
                true,
                true,
                isPortrait,
                rulerHeight,
                rulerSteps,
                pad,
                unitFactors,
                unitData,
                formatter
            )
            // The width shrinks by exactly the distance the origin moved, e.g. topLeft.x 10 and
            // ruler x 50 reduce the width by 40.
            size = size.copy(width = size.width - (x - topLeft.x))
            topLeft = topLeft.copy(x = x)
        }

        if (unitROuter != null) {
            val x = createRuler(
                unitROuter,
                topLeft,
                size,
                maxYText,
                0f,
                false,
                true,
                isPortrait,
                rulerHeight,
                rulerSteps,
                pad,
                unitFactors,
                unitData,
                formatter
            )
            // This equals x - topLeft.x, so the area now ends at the outer right ruler and the
            // inner right ruler is placed inside it.
            val w = size.width - (topLeft.x + size.width - x)
            size = size.copy(width = w)
        }

        // The inner left ruler's returned x is the left border of the plot.
        leftRulerXPosition = createRuler(
            unitL,
            topLeft,
            size,
            maxYText,
            0f,
            true,
            false,
            isPortrait,
            rulerHeight,
            rulerSteps,
            pad,
            unitFactors,
            unitData,
            formatter
        ) // Ruler links

        // createRuler returns topLeft.x unchanged for a hidden left unit, so a small gap is added
        // to keep the axis line off the edge.
        if (leftRulerXPosition == topLeft.x) { // bei ausgeblendeter x-Achse
            leftRulerXPosition += 2 * pad // etwas Platz rechts vor dem Strich machen
        }

        val load = chart.load
        val xUnit: String

        if (timeDiagram) {
            xUnit = formatter.getCachedDurationUnitText(chart.durationUnit)
        } else {
            // Without a load curve the x unit is looked up for SensorType.Unknown.
            xUnit = formatter.getCachedSensorValueUnit(load?.curve?.type ?: SensorType.Unknown.value)
        }

        val minRightTextWidth: Float

        // In landscape the x-unit label sits in the bottom right corner, so the right ruler must
        // reserve at least its width plus half a "999" label.
        if (isPortrait) {
            minRightTextWidth = m.width / 2
        } else {
            // Schrift "Zeit in min:sec" oder "LOAD [W]"
            val m2 = measureText(xUnit)
            val x = topLeft.x + size.width - pad - m2.width
            val y = topLeft.y + size.height - pad - m2.height
            drawText(xUnit, Offset(x, y), null, false)
            minRightTextWidth = m2.width + m.width / 2
        }

        rightRulerXPosition = createRuler(
            unitR,
            topLeft,
            size,
            maxYText,
            minRightTextWidth,
            false,
            false,
            isPortrait,
            rulerHeight,
            rulerSteps,
            pad,
            unitFactors,
            unitData,
            formatter
        ) // Ruler rechts

        // Raster hinzufügen
        val ls = rulerHeight / rulerSteps
        // Each band gets a main line at its top and a secondary line at its middle, both reaching
        // pad beyond the rulers; the bottom edge is covered by the x-axis line drawn later.
        for (i in 0 until rulerSteps) {
            drawLine(
                Offset(leftRulerXPosition - pad, topYPosition + ls * i),
                Offset(rightRulerXPosition + pad, topYPosition + ls * i),
                settings.innerLineStroke
            )
            drawLine(
                Offset(leftRulerXPosition - pad, topYPosition + ls * i + ls / 2),
                Offset(rightRulerXPosition + pad, topYPosition + ls * i + ls / 2),
                settings.innerLine2Stroke
            )
        }

        if (isPortrait) {
            // Schrift "Zeit in min:sec" oder "LOAD [W]"
            val m2 = measureText(xUnit)
            // Centers the x-unit label between the two rulers; x is relative here and the left
            // ruler position is added when drawing.
            val x = (rightRulerXPosition - leftRulerXPosition) / 2 - m2.width / 2
            val y = topLeft.y + size.height - pad - m2.height
            drawText(xUnit, Offset(x + leftRulerXPosition, y), null, false)
        }

        if (timeDiagram) {
            // Example: duration 3000, durationUnit 10 and 600 px between the rulers give d = 300
            // and factorOfXAxis = 2 px per unit.
            val d = chart.duration / chart.durationUnit
            factorOfXAxis = (rightRulerXPosition - leftRulerXPosition) / d// Faktor um nun Pixel im Diagramm anzugeben (nicht mehr in Sekunden)

            // Tick positions come back relative to the left ruler; each gets a vertical grid line
            // and a label centered under the axis.
            val tp = calcTimePoints(d, factorOfXAxis, rightRulerXPosition - leftRulerXPosition, m.width)
            val ty = bottomYPosition + pad
            for (t in tp) {
                drawLine(
                    Offset(leftRulerXPosition + t.pos, topYPosition),
                    Offset(leftRulerXPosition + t.pos, topYPosition + rulerHeight),
                    settings.innerLine2Stroke
                )
                val m2 = measureText(t.text)
                drawText(t.text, Offset(leftRulerXPosition + t.pos - m2.width / 2, ty), null, false)
            }
        } else {
            // Leistungscontrolkurve
            if (load != null) {
                // The rounded maximum load defines the full x range, so factorOfXAxis maps that
                // rounded value to the right ruler.
                var maxLoad = chart.maxLoadInCurves
                maxLoad = roundLoad(formatter, load.curve.type, maxLoad)
                factorOfXAxis =
                    (rightRulerXPosition - leftRulerXPosition) / maxLoad // Faktor um nun Pixel im Diagramm anzugeben (nicht mehr in Sekunden)
                // Only the three load-control sensor types keep their own type; any other value is
                // labelled as Unknown.
                val type: SensorType = when (load.curve.type) {
                    SensorType.BikePower.value -> SensorType.BikePower
                    SensorType.GeneralPower.value -> SensorType.GeneralPower
                    SensorType.TreadmillSpeedControl.value -> SensorType.TreadmillSpeedControl
                    else -> SensorType.Unknown
                }
                val unitLoad = UnitData(type, 0, maxLoad)
                val lp =
                    calcLoadPoints(formatter, unitLoad, rightRulerXPosition - leftRulerXPosition, 10)

                val ty = bottomYPosition + pad
                for (l in lp) {
                    drawLine(
                        Offset(leftRulerXPosition + l.pos, topYPosition),
                        Offset(leftRulerXPosition + l.pos, topYPosition + rulerHeight),
                        settings.innerLine2Stroke
                    )
                    val m2 = measureText(l.text)
                    drawText(l.text, Offset(leftRulerXPosition + l.pos - m2.width / 2, ty), null, false)
                }
            }
        }

        // Ruler links und rechts an Oberkante etwas nach oben ziehen
        drawLine(
            Offset(leftRulerXPosition, topYPosition - pad),
            Offset(leftRulerXPosition, bottomYPosition),
            settings.rulerStroke
        )
        // Both rulers start pad above the plot top, matching the grid lines that overshoot by pad.
        drawLine(
            Offset(rightRulerXPosition, topYPosition - pad),
            Offset(rightRulerXPosition, bottomYPosition),
            settings.rulerStroke
        )

        // unterste X-Achse
        drawLine(
            Offset(leftRulerXPosition, bottomYPosition),
            Offset(rightRulerXPosition, bottomYPosition),
            settings.rulerStroke
        )

        // Ring mit wanderndem Punkt der aktuellen Werte
        val currentDurationDec = viewModel.currentDurationDec
        // der Wert wird in 1/10 Sekunden angegeben
        val currentX = if (currentDurationDec > 0) { // nur wenn in einem Bereich
            if (currentDurationDec <= chart.duration)
                factorOfXAxis * currentDurationDec / chart.durationUnit
            else
                factorOfXAxis * chart.duration / chart.durationUnit
        } else
            pad

        // Zone fills come first, then threshold lines, load markers and zone names, so the curves
        // drawn afterwards stay visible on top.
        if (timeDiagram) {
            for (zone in chart.zones) {
                val x1 = factorOfXAxis * zone.startTime / chart.durationUnit + leftRulerXPosition
                val x2 = factorOfXAxis * zone.endTime / chart.durationUnit + leftRulerXPosition
                val zoneColor = getZoneColor(zone.type)
                if (zoneColor != null) {
                    drawFilledRect(
                        Offset(x1, topYPosition),
                        Size(x2 - x1, bottomYPosition - topYPosition),
                        zoneColor
                    )
                }
            }

            for (threshold in chart.thresholds) {
                // Thresholds at or below 0 or beyond the chart duration are skipped.
                if (threshold.time > 0 && threshold.time <= chart.duration) {
                    val x = factorOfXAxis * threshold.time / chart.durationUnit + leftRulerXPosition
                    drawLine(
                        Offset(x, topYPosition),
                        Offset(x, bottomYPosition),
                        settings.thresholdStroke
                    )
                }
            }

            if (load != null) {
                val loadType = load.curve.type
                val loadLineColor = viewModel.intToColor(load.curve.color)
                // create a pen
                val loadStroke = settings.loadStroke.copy(color = loadLineColor)

                // draw vertical lines of load
                var stroke: DrawLineStroke
                // One vertical line per load step; steps outside the rulers are skipped and pause
                // steps use the pause stroke instead of the load color.
                for (t in load.values) {
                    val x = factorOfXAxis * t.time / chart.durationUnit + leftRulerXPosition
                    if (x < leftRulerXPosition || x > rightRulerXPosition)
                        continue
                    if (t.value == SensorConstants.LOAD_PAUSE) {
                        stroke = settings.pauseStroke
                    } else {
                        stroke = loadStroke
                    }
                    drawLine(Offset(x, topYPosition), Offset(x, bottomYPosition), stroke)
                }
                // Rotated labels are stacked: lastXEnd is the right edge of the previous label,
                // and a label starting before it is raised by the previous label's length.
                // Example: pad 6, step at 100 gives x 102, and text height 10 gives lastXEnd 112;
                // a next label at 108 is moved up.
                var lastXEnd = 0f
                var lastTextLength = 0f
                for (t in load.values) {
                    val x = factorOfXAxis * t.time / chart.durationUnit + leftRulerXPosition + (pad / 3)
                    if (x < leftRulerXPosition || x > rightRulerXPosition)
                        continue
                    val y: Float = if (x < lastXEnd)
                        bottomYPosition - pad - lastTextLength
                    else
                        bottomYPosition - pad
                    var xText = x

                    val mText: String
                    if (t.value == SensorConstants.LOAD_COLLAPSE) {
                        // Kürzel für Ausrollen
                        mText = formatter.getCachedLoadCollapseShortcut()
                    } else if (t.value == SensorConstants.LOAD_PAUSE) {
                        // Kürzel für Pause
                        mText = formatter.getCachedLoadPauseShortcut()
                    } else {
                        // Load Wert
                        mText = formatter.getCachedSensorValueText(loadType, t.value, false)
                    }
                    val mp = measureText(mText)
                    lastTextLength = mp.width

                    if (t.value == SensorConstants.LOAD_PAUSE) {
                        // A pause label goes to the left of its line, but never before the end of
                        // the previous label, and lastXEnd then covers both the line and the
                        // label.
                        xText = max (x - mp.height - pad / 3f - pad / 3f, lastXEnd)
                        lastXEnd = max (x, xText + mp.height)
                    } else {
                        lastXEnd = xText + mp.height
                    }
                    val textColor = if (t.value == SensorConstants.LOAD_PAUSE) { settings.pauseStroke.color } else {loadLineColor}

                    // eventuell benutzt man anstatt neuer Koordinaten ein Matrixobjekt
                    drawTextRotated90(mText, Offset(xText, y), textColor, true)
                }
            }

            // zTextX keeps zone names from overlapping: each next name starts at least one text
            // height plus pad right of the previous one.
            var zTextX = 0f
            for (zone in chart.zones) {
                val x1 = factorOfXAxis * zone.startTime / chart.durationUnit + leftRulerXPosition
                val zoneColor = getZoneTextColor(zone.type) ?: getZoneColor(zone.type)
                if (zoneColor != null) {
                    // v. o. n. unten
                    val mText = formatter.getCachedZoneName(zone.type)
                    val m2 = measureText(mText)
                    val y = topYPosition + pad + m2.width
                    val x = max(x1 + pad, zTextX)
                    drawTextRotated90(mText, Offset(x, y), zoneColor, true)
                    zTextX = x + textHeight + pad
                }
            }
        }

        if (timeDiagram) { // Kurven zeichnen
            for (line in chart.lines) {
                // Curves whose sensor type got no ruler have no factor or unit and are skipped.
                val factorY = unitFactors[line.curve.type]
                val unit = unitData[line.curve.type]
                val lineColor = viewModel.intToColor(line.curve.color)
                if (factorY == null || unit == null)
                    continue
                val hasDiscontinuousCurve = viewModel.isDiscontinuousCurve(line.curve)

                // create a pen
                val stroke = settings.lineStroke.copy(color = lineColor)

                // draw circle for current values
                val ds = if (drawCurrentCircle && !hasDiscontinuousCurve) {
                    line.currentValue
                } else
                    0
                if (ds > 0) {
                    val v = line.currentValue
                    if (v >= unit.minValue && v <= unit.maxValue) {
                        // Example: rulerHeight 200, unit 50 to 150 gives factor 2; value 100 maps
                        // to topYPosition + 100, and larger values sit higher.
                        val y = rulerHeight - factorY * (v - unit.minValue) + topYPosition
                        val x = leftRulerXPosition + currentX
                        drawFilledCircle(Offset(x, y), pad, lineColor)
                    }
                }

                // draw lines
                var startPt: Offset? = null
                for (t in line.values) {
                    // A value of zero or less breaks the polyline; the next positive sample starts
                    // a new segment.
                    if (t.value <= 0) {
                        startPt = null
                        continue
                    }

                    val x = factorOfXAxis * t.time / chart.durationUnit + leftRulerXPosition
                    val y = rulerHeight - factorY * (t.value - unit.minValue) + topYPosition
                    val pt = Offset(x, y)
                    // Discontinuous curves also get a dot at every sample, so isolated points
                    // remain visible.
                    if (hasDiscontinuousCurve) {
                        drawFilledCircle(Offset(x, y), pad, lineColor)
                    }
                    if (startPt != null) {
                        drawLine(startPt, pt, stroke)
                    }
                    startPt = pt
                }
            }
            if (drawAvg) {
                for (line in chart.movingAvgLines) {
                    val factorY = unitFactors[line.curve.type]
                    val unit = unitData[line.curve.type]
                    // create a pen
                    val lineColor = viewModel.intToColor(line.curve.color).copy(alpha = 0.5f)
                    val stroke = settings.lineStroke.copy(color = lineColor)

                    if (factorY == null || unit == null) {
                        continue
                    }

                    // draw lines
                    var startPt: Offset? = null
                    for (t in line.values) {
                        if (t.value <= 0) {
                            startPt = null
                            continue
                        }
                        val x = factorOfXAxis * t.time / chart.durationUnit + leftRulerXPosition
                        val y = rulerHeight - factorY * (t.value - unit.minValue) + topYPosition
                        val pt = Offset(x, y)
                        if (startPt != null) {
                            drawLine(startPt, pt, stroke)
                        }
                        startPt = pt
                    }
                }
            }
        } else { // Load Kurven zeichnen
            for (curve in chart.loadCurves) {
                val factorY = unitFactors[curve.type]
                val unit = unitData[curve.type]
                val lineColor = viewModel.intToColor(curve.color)
                if (factorY == null || unit == null) {
                    continue
                }
                val hasDiscontinuousCurve = viewModel.isDiscontinuousCurve(curve.type)

                // create a pen
                val stroke = settings.lineStroke.copy(color = lineColor)

                // draw lines
                var startPt: Offset? = null

                for (t in curve.values) {
                    if (t.value <= 0) {
                        startPt = null
                        continue
                    }

                    // Load curves use the load itself as x with no durationUnit division, because
                    // factorOfXAxis was derived from the maximum load.
                    val x = factorOfXAxis * t.load + leftRulerXPosition
                    val y = rulerHeight - factorY * (t.value - unit.minValue) + topYPosition
                    val pt = Offset(x, y)
                    if (hasDiscontinuousCurve) {
                        drawFilledCircle(Offset(x, y), pad, lineColor)
                    }
                    if (startPt != null) {
                        drawLine(startPt, pt, stroke)
                    }
                    startPt = pt
                }
            }
        }
    }

    // liefert die x-Position des Rulers
    fun createRuler(
        unit: UnitData,
        topLeft: Offset,
        size: Size,
        maxYText: Float, // maximale Positions des Strings, da sonst der Y-Wert außerhalb des Ruler ist
        minTextWidth: Float,
        isLeft: Boolean,
        isOuter: Boolean,
        isPortrait: Boolean,
        rulerHeight: Float,
        rulerSteps: Int,
        pad: Float,
        unitFactors: MutableMap<Int, Float>,
        unitData: MutableMap<Int, UnitData>,
        formatter: Formatter
    ): Float {
        // Returns the x of the ruler line. Before drawing, it registers the unit and its
        // pixels-per-unit factor under the unit's type value. Example: rulerHeight 200 with range
        // 0 to 100 gives 2 px per unit. A hidden unit still registers but returns its initial
        // position.
        var xRulerPosition = if (isLeft) {
            topLeft.x
        } else {
            // A right ruler initially reserves the larger of minTextWidth and pad from the right
            // edge.
            topLeft.x + size.width - max(minTextWidth, pad)
        }

        // Both maps are keyed by type value, so a later ruler of the same type replaces the
        // earlier entry.
        unitData[unit.type.value] = unit
        unitFactors[unit.type.value] = rulerHeight / (unit.maxValue - unit.minValue)

        // unsichtbarer Ruler ?
        var textWidth = minTextWidth
        if (!unit.hide) { // Wenn nicht nur Achse anzeigen
            val rp = calcRulerPoints(formatter, unit, rulerHeight, rulerSteps)

            for (u in rp) {
                val m = measureText(u.text)
                if (m.width > textWidth)
                    textWidth = m.width
            }
            // Example: widest label 30, pad 4, left ruler gives topLeft.x + 38, one pad for the
            // text inset and one between text and line.
            xRulerPosition = if (isLeft) {
                topLeft.x + textWidth + 2 * pad
            } else {
                topLeft.x + size.width - textWidth - 2 * pad
            }

            // Schrift über die oder vertikal an den Ruler
            val unitText = formatter.getCachedSensorValueLongUnit(unit.type.value)
            if (unitText.isNotEmpty()) {
                val m = measureText(unitText)
                // In portrait only inner rulers show the unit text, horizontally above the plot;
                // this reads topYPosition, so it relies on drawDiagram having set it.
                if (isPortrait) {
                    if (!isOuter) {
                        val x = if (isLeft) {
                            topLeft.x + pad
                        } else {
                            topLeft.x + size.width - m.width - pad
                        }
                        drawText(unitText,Offset(x, topYPosition - m.height - 2 * pad), null, false)
                    }
                } else {
                    // In landscape the unit text runs vertically along the outer edge: the left
                    // ruler moves right past that column plus one more pad, and the right ruler
                    // moves left by the column width.
                    if (isLeft) { // Ruler links
                        xRulerPosition = topLeft.x + textWidth + pad * 3 + m.height
                    } else { // Ruler rechts
                        xRulerPosition -= m.height
                    }
                    // The rotated unit text is centered on half the ruler height measured from
                    // topLeft.y, so its lower end is half its length below that point.
                    val y = rulerHeight / 2 + m.width / 2 + topLeft.y
                    val x = if (isLeft) {
                        topLeft.x + pad
                    } else {
                        topLeft.x + size.width - m.height - pad
                    }
                    drawTextRotated90(unitText,Offset(x, y))
                }
            }

            if (rp.isNotEmpty()) {
                for (u in rp) {
                    val m = measureText(u.text)
                    // Each tick label is centered on its tick and clamped so it never drops below
                    // maxYText.
                    var y = topYPosition + u.pos - m.height / 2
                    if (y > maxYText)
                        y = maxYText
                    // Labels sit on the outer side of the line: left of a left ruler, right of a
                    // right ruler.
                    val x = if (isLeft) {
                        xRulerPosition - pad - m.width
                    } else {
                        xRulerPosition + pad
                    }
                    drawText(u.text,Offset(x, y), null, false)
                }
            }
        }
        return xRulerPosition
    }

}
