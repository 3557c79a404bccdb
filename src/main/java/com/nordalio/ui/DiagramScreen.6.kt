package com.nordalio.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import com.nordalio.data.ChartData
import com.nordalio.data.DiagramPositions
import com.nordalio.model.DiagnosticModel

@Composable
private fun RowScope.ButtonLabel(
    text: String,
) = Text(
    text = text,
    style = MaterialTheme.typography.body2,
)

private fun DrawScope.drawChartOverlay(
    textMeasurer: TextMeasurer,
    settings: DiagramSettings,
    backgroundColor: Color,
    viewModel: DiagnosticModel,
    chart: ChartData,
    connectedToDevice: Boolean,
    isRunning: Boolean,
    chartPositionLineColor: Color,
) {

    // The dp value is converted to pixels, while the stroke width is already in pixels.
    val borderWidth = 4.dp.toPx()
    val strokeWidth = 3f

    val diagramContext = DrawScopeContext(
        this,
        textMeasurer,
        settings,
        backgroundColor
    )

    diagramContext.drawDiagram(
        true,
        viewModel,
        chart,
        viewModel.formatter,
        Offset(0f, 0f),
        size,
        borderWidth,
        false,
        connectedToDevice
    )

    // Runs after drawDiagram so the published rulers and x factor are the ones this frame was
    // drawn with.
    viewModel.diagramPositions = DiagramPositions(
        diagramContext.leftRulerXPosition,
        diagramContext.rightRulerXPosition,
        diagramContext.factorOfXAxis
    )

    // Position marker with its time label, shown only for a stopped, non-empty chart
    if (!isRunning && !chart.isNew) {
        // Maps the chart time to x pixels, e.g. left ruler 50, factor 10, position 120,
        // durationUnit 60 gives 50 + 10 * 120 / 60 = 70.
        val xPosLine = diagramContext.leftRulerXPosition +
                diagramContext.factorOfXAxis * chart.timePositionDsec / chart.durationUnit
        // Positions outside the rulers draw no marker or label.
        if (xPosLine >= diagramContext.leftRulerXPosition && xPosLine <= diagramContext.rightRulerXPosition) {
            val drawText = viewModel.formatChartPositionsTime()
            val measuredText = textMeasurer.measure(AnnotatedString(drawText))
            drawLine(
                color = chartPositionLineColor,
                start = Offset(xPosLine, diagramContext.topYPosition + borderWidth),
                end = Offset(xPosLine, diagramContext.bottomYPosition - borderWidth),
                strokeWidth = strokeWidth
            )
            // The background box is drawn before the text and at the same top-left, so the label
            // stays readable over the chart lines.
            drawRect(
                color = backgroundColor,
                topLeft = Offset(
                    xPosLine + borderWidth,
                    diagramContext.topYPosition + borderWidth
                ),
                size = measuredText.size.toSize()
            )
            drawText(
                measuredText,
                color = chartPositionLineColor,
                topLeft = Offset(xPosLine + borderWidth, diagramContext.topYPosition + borderWidth)
            )
        }
    }
}

private fun updateLoadEditValue(
    viewModel: DiagnosticModel,
    newValue: String
) {
    viewModel.setLoadEditValue(newValue)
}

// The load type dialog takes no action on the keyboard's action key.
private fun KeyboardActionScope.onLoadTypeKeyboardAction() {
}
