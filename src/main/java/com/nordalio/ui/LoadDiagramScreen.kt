/*
 * Shows the load diagram screen: a status message, a wrapping row of chips (one per load curve in
 * the view model's chart) followed by an add button, and a canvas with the diagram below. The
 * canvas draws through DrawScopeContext and then sends the ruler positions and x-axis factor back
 * to the view model via setDiagramLoadPositions. Taps and drags on the canvas pass the raw pointer
 * x in pixels to setLoadChartPosition. The position marker is drawn from chart.loadPosition
 * through the same factor, and only when it falls between the two rulers.
 */
package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.nordalio.data.DiagramPositions
import com.nordalio.data.LoadCurve
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.remove

/**
 * Composable displaying the chips for the load curves and the load diagram screen.
 */
@Composable
fun LoadDiagramScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state

    val posLineColor = Color(72, 0, 255)
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                // Chips follow the order of chart.loadCurves; their onClick is an empty lambda, so
                // the delete icon inside each chip is the only action.
                for (curve in state.value.chart.loadCurves) {
                    LoadCurveChip(viewModel, curve, {})
                }
                // remember keyed on viewModel keeps one bound function reference across
                // recompositions, so onClick only changes when the view model instance changes.
                FloatingActionButton(
                    onClick = remember(viewModel) { viewModel::startAddLoadCurve },
                    modifier = Modifier
                        .padding(6.dp)
                        .height(32.dp),
                    backgroundColor = MaterialTheme.colors.primary,
                    contentColor = MaterialTheme.colors.onPrimary
                ) {
                    Icon(Icons.Filled.Add, "", Modifier.height(24.dp))
                }
            }
            LoadChart(viewModel, posLineColor)
        }
    }
}

/**
 * Chip for a load curve in the load diagram menu bar.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadCurveChip(viewModel: DiagnosticModel, curve: LoadCurve, onClick: () -> Unit) {
    val color = viewModel.intToColor(curve.color)
    Chip(
        onClick = onClick,
        modifier = Modifier.padding(end = 2.dp),
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            MaterialTheme.colors.background,
            color
        )
    ) {
        Row(modifier = Modifier.padding(2.dp), verticalAlignment = Alignment.Top) {
            // With displayType set, the short sensor type and the title are joined and trimmed, so
            // an empty title leaves no trailing space; without it, an empty title falls back to
            // the short type and any other title is shown alone.
            val label = if (curve.displayType) {
                (viewModel.getSensorTypeShort(curve.type) + " " + curve.title).trim()
            } else if (curve.title.isEmpty()) {
                viewModel.getSensorTypeShort(curve.type)
            } else {
                curve.title
            }
            Text(
                label,
                modifier = Modifier.padding(horizontal = 2.dp),
                style = MaterialTheme.typography.body2
            )
            // The formatted value is shown only for a strictly positive currentValue; zero or
            // negative values hide it.
            if (curve.currentValue > 0) {
                Text(
                    viewModel.getLoadCurveValue(curve),
                    modifier = Modifier.padding(horizontal = 2.dp),
                    style = MaterialTheme.typography.body2
                )
            }
            // Clicking the icon calls removeLoadCurve for this curve.
            Icon(
                Icons.Filled.Delete, stringResource(Res.string.remove),
                tint = MaterialTheme.colors.primary,
                modifier = Modifier
                    .padding(horizontal = 6.dp)
                    .height(18.dp)
                    .clickable(onClick = { viewModel.removeLoadCurve(curve) })
            )
        }
    }
}

/**
 * Canvas for the load diagram.
 */
@Composable
fun LoadChart(
    viewModel: DiagnosticModel,
    posLineColor: Color
) {
    val chart = viewModel.state.value.chart
    val textMeasurer = rememberTextMeasurer()
    val bkgColor = MaterialTheme.colors.background

    // Settings and InitCache run during composition, so they come before the Canvas lambda that
    // later draws with the same formatter.
    val settings = viewModel.getDiagramSettings(false)
    viewModel.formatter.InitCache()
    val modifier = Modifier
        .fillMaxSize()
        .background(bkgColor)
    // Both handlers are remembered per view model so each pointerInput receives a stable handler
    // across recompositions.
    val tapHandler = remember(viewModel) {
        PointerInputEventHandler {
            // A single tap moves the marker to the tapped x.
            detectTapGestures(onTap = {
                viewModel.setLoadChartPosition(it.x)
            })
        }
    }
    val dragHandler = remember(viewModel) {
        PointerInputEventHandler {
            // Each drag event reports its current pointer x, so the marker follows the finger; the
            // drag delta is ignored.
            detectDragGestures { change, _ ->
                viewModel.setLoadChartPosition(change.position.x)
            }
        }
    }
    Canvas(
        modifier
            .pointerInput(Unit, tapHandler)
            .pointerInput(Unit, dragHandler)
    ) {
        val textPadding = 4.dp.toPx()
        val posLineThicknessPx = 3.0f
        // drawDiagram must run first, because the ruler, factor and top and bottom positions read
        // below are the ones it computed for this frame's size.
        val dc = DrawScopeContext(this, textMeasurer, settings, bkgColor)
        dc.drawDiagram(
            false,
            viewModel,
            chart,
            viewModel.formatter,
            Offset.Zero,
            this.size,
            textPadding,
            false,
            false
        )
        // Each draw pass hands the view model the geometry of the frame just drawn, so the pixel x
        // values from taps and drags can be related to it.
        viewModel.setDiagramLoadPositions(
            DiagramPositions(
                dc.leftRulerXPosition,
                dc.rightRulerXPosition,
                dc.factorOfXAxis
            )
        )

        // Maps the chart position to pixels, e.g. left ruler 50, factor 2 and loadPosition 100
        // give xPos 250, which is drawn only if it does not exceed the right ruler.
        val xPos = dc.leftRulerXPosition + dc.factorOfXAxis * chart.loadPosition
        if ((xPos >= dc.leftRulerXPosition) && (xPos <= dc.rightRulerXPosition)) {
            val text = viewModel.formatLoadChartPosition()
            val info = textMeasurer.measure(AnnotatedString(text))
            // The vertical line is inset by textPadding at both the top and bottom of the plot
            // area.
            drawLine(
                posLineColor,
                start = Offset(xPos, dc.topYPosition + textPadding),
                end = Offset(xPos, dc.bottomYPosition - textPadding),
                strokeWidth = posLineThicknessPx
            )
            // An opaque rectangle the size of the measured label is painted before the text so the
            // label stays readable over the curves.
            drawRect(
                bkgColor,
                Offset(xPos + textPadding, dc.topYPosition + textPadding),
                info.size.toSize()
            )
            // The label uses the same top-left offset as the rectangle, to the right of the marker
            // line.
            drawText(
                info,
                color = posLineColor,
                topLeft = Offset(xPos + textPadding, dc.topYPosition + textPadding)
            )
        }
    }
}
