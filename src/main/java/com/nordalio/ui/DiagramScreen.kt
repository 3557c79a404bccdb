/*
 * Builds the measurement diagram screen in Compose: a status message, a wrapping row of chips, a
 * full-size chart canvas and at most one dialog on top. Every composable reads
 * DiagnosticModel.state and sends user actions back as model calls, so the model holds all screen
 * state and the UI follows it on recomposition. The canvas turns taps and drags into
 * setChartPosition calls, and after each draw it writes its ruler positions and x-axis factor into
 * viewModel.diagramPositions. Dialogs are picked from state fields in a fixed priority order, and
 * their buttons call the model's apply, confirm or cancel methods.
 */
package com.nordalio.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.Button
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.DiagramPositions
import com.nordalio.data.LineData
import com.nordalio.data.LineValueEditData
import com.nordalio.data.LoadData
import com.nordalio.data.SensorConstants
import com.nordalio.database.DiagnosticEntity
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.DiagnosticStatus
import com.nordalio.model.*
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.ask_remove_diagnostic
import nordalio.composeapp.generated.resources.ask_stop_measure
import nordalio.composeapp.generated.resources.close_dialog
import nordalio.composeapp.generated.resources.continue_measurement
import nordalio.composeapp.generated.resources.disconnected
import nordalio.composeapp.generated.resources.end_measurement
import nordalio.composeapp.generated.resources.input_value
import nordalio.composeapp.generated.resources.leave_measurement_screen
import nordalio.composeapp.generated.resources.load_collapse_button
import nordalio.composeapp.generated.resources.no
import nordalio.composeapp.generated.resources.ok
import nordalio.composeapp.generated.resources.remove_diagnostic
import nordalio.composeapp.generated.resources.start
import nordalio.composeapp.generated.resources.stop_measurement
import nordalio.composeapp.generated.resources.time
import nordalio.composeapp.generated.resources.type
import nordalio.composeapp.generated.resources.type_selection
import nordalio.composeapp.generated.resources.unspecified
import nordalio.composeapp.generated.resources.yes

/**
 * Reading state.value here subscribes this composable to the model's State, so any new
 * DiagnosticStatus recomposes the layout and re-picks the dialog.
 */
@Composable
fun DiagramScreen(viewModel: DiagnosticModel) {

    val state = viewModel.state
    // Fixed RGB colour (72, 0, 255) for the chart position marker; it goes through Chart into
    // drawChartOverlay, where both the line and its time label use it.
    val posLineColor = Color(72, 0, 255)

    // Whatever the when block emits is placed after the Column in this Box, so it stacks above the
    // message, chips and chart.
    Box(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MessageText(state.value.message, Modifier.padding(vertical = 4.dp))
            // Chips wrap onto more centred lines when they don't fit the width, so the number of
            // load and line chips can vary freely.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {

                DiagramScreenChips(state = state, viewModel = viewModel)

            }
            // The Column measures the chart last, so its fillMaxSize gets only the height left
            // below the message and chips.
            Chart(viewModel = viewModel, posLineColor = posLineColor)

        }
        when {
            // Only the first true branch is shown, so at most one dialog is visible, in this
            // order: stop-measure question, type, load, line value, remove diagnostic. For
            // example, with both typeEdit and loadEdit set, only TypeDialog shows until typeEdit
            // becomes null.
            state.value.askStopMeasure -> AskStopMeasureDialog(viewModel = viewModel)

            state.value.typeEdit != null -> TypeDialog(viewModel = viewModel)

            state.value.loadEdit != null -> LoadTypeDialog(
                viewModel = viewModel,
                loadEdit = state.value.loadEdit!!
            )

            state.value.lineValueEdit != null -> LineValueEditDialog(
                viewModel = viewModel,
                data = state.value.lineValueEdit!!
            )

            state.value.persons.diagnosticToRemove != null -> RemoveDiagnosticDialog(
                viewModel = viewModel,
                data = state.value.persons.diagnosticToRemove!!
            )
        }
    }
}

// Row of action chips shown above the diagram: type/start buttons for a new chart,
// load and line chips, and the measurement or threshold controls.
@Composable
private fun FlowRowScope.DiagramScreenChips(
    state: State<DiagnosticStatus>,
    viewModel: DiagnosticModel,
) {
    val chart = state.value.chart
    val lines = chart.lines
    // The Type chip appears only for a new chart with no measurement running, so the type can't be
    // changed during a measurement.
    if (state.value.chart.isNew && !state.value.measureRunning) {
        ButtonChip(text = stringResource(Res.string.type), onClick = {
            viewModel.onShowTypeDialog()
        })
    }
    // Start also needs a diagnostic type other than UNDEFINED, so a fresh chart shows only the
    // Type chip until its diagnostic has a type.
    if (state.value.chart.isNew && state.value.chart.diagnostic.type != DiagnosticType.UNDEFINED.value && !state.value.measureRunning) {
        ButtonChip(text = stringResource(Res.string.start), onClick = {
            viewModel.onStartClicked()
        })
    }

    // When the chart has a load, a countdown chip is added in front of the load chip only while
    // countDown is non-empty; both chips call onLoadClicked with the same load.
    chart.load?.let { load ->
        if (load.countDown.isNotEmpty()) {
            LoadCountDownChip(viewModel = viewModel, load = load, onClick = {
                viewModel.onLoadClicked(load)
            })
        }
        LoadChip(viewModel = viewModel, load = load, onClick = {
            viewModel.onLoadClicked(load)
        })
    }
    // One chip per line, in list order; each click passes that chip's own LineData to
    // onLineChipClicked.
    lines.forEach { line ->
        LineChip(viewModel = viewModel, line = line, onClick = {
            viewModel.onLineChipClicked(line)
        })
    }
    // During a measurement the last chip depends on the load: when its currentValue equals
    // SensorConstants.LOAD_COLLAPSE the chip reads end_measurement and calls onMeasureClicked,
    // otherwise it calls onLoadCollapseClicked. Without a load, loadCollapse stays false, so only
    // the collapse chip can appear.
    if (state.value.measureRunning) {
        var loadCollapse = false
        chart.load?.let { load ->
            loadCollapse = load.currentValue == SensorConstants.LOAD_COLLAPSE
        }
        if (loadCollapse) {
            ButtonChip(
                text = stringResource(Res.string.end_measurement),
                onClick = { viewModel.onMeasureClicked() }
            )
        } else {
            ButtonChip(
                text = stringResource(Res.string.load_collapse_button),
                onClick = { viewModel.onLoadCollapseClicked() }
            )
        }
    } else {
        // A stopped chart that is not new gets the threshold chip; a stopped new chart gets no
        // extra control here.
        if (!state.value.chart.isNew) {
            ThresholdChip(viewModel)
        }
    }
}

/**
 * Border and content both use the line's curve colour, converted by intToColor, on the theme
 * background.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LineChip(viewModel: DiagnosticModel, line: LineData, onClick: () -> Unit) {

    val color = viewModel.intToColor(line.curve.color)
    Chip(
        onClick = onClick,
        modifier = Modifier.padding(end = 2.dp),
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.background,
            contentColor = color
        )
    ) {
        LineChipContent(line, viewModel)
    }
}

/**
 * Shows the curve title, then either the red disconnected label or the text from getLineValue. For
 * example, currentValue -1 gives the disconnected label, while 0 goes to getLineValue.
 */
@Composable
private fun RowScope.LineChipContent(line: LineData, viewModel: DiagnosticModel) {
    Row(
        modifier = Modifier
            .padding(2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {

        Text(
            text = line.curve.title,
            modifier = Modifier
                .padding(horizontal = 2.dp),
            style = MaterialTheme.typography.body2
        )

        // A negative value means the line has no connected sensor
        if (line.currentValue <= -1) {
            Text(
                text = stringResource(Res.string.disconnected),
                modifier = Modifier
                    .padding(horizontal = 2.dp),
                style = MaterialTheme.typography.body2,
                color = Color.Red
            )
        } else {
            Text(
                text = viewModel.getLineValue(line),
                modifier = Modifier
                    .padding(horizontal = 2.dp),
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * Styled like LineChip, but coloured from the load's curve.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadChip(viewModel: DiagnosticModel, load: LoadData, onClick: () -> Unit) {
    val color = viewModel.intToColor(load.curve.color)
    Chip(
        modifier = Modifier.padding(end = 2.dp),
        onClick = onClick,
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.background,
            contentColor = color
        ),
        content = {
            LoadChipContent(load = load, viewModel = viewModel)
        }
    )
}

/**
 * Three outcomes: below -2 the red disconnected label; equal to SensorConstants.LOAD_UNKNOWN the
 * sensor type text for the curve type; anything else the formatted load value.
 */
@Composable
private fun RowScope.LoadChipContent(load: LoadData, viewModel: DiagnosticModel) {
    Row(
        modifier = Modifier
            .padding(2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Below -2 the load is disconnected; exactly -2 shows the sensor type instead of a value
        if (load.currentValue < -2) {
            Text(
                text = stringResource(Res.string.disconnected),
                modifier = Modifier
                    .padding(horizontal = 2.dp),
                style = MaterialTheme.typography.body2,
                color = Color.Red

            )
        } else {
            // Any value from -2 upward that differs from LOAD_UNKNOWN is formatted by
            // getLoadValueText, with its second argument set to true.
            val value = if (load.currentValue == SensorConstants.LOAD_UNKNOWN)
                viewModel.getSensorTypeText(load.curve.type)
            else
                viewModel.getLoadValueText(load, true)

            Text(
                text = value,
                modifier = Modifier
                    .padding(horizontal = 2.dp),
                style = MaterialTheme.typography.body2
            )
        }
    }
}

/**
 * The colours are the reverse of LoadChip: filled with the curve colour and written in the
 * background colour, so the countdown stands out beside the load chip.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoadCountDownChip(viewModel: DiagnosticModel, load: LoadData, onClick: () -> Unit) {
    val color = viewModel.intToColor(load.curve.color)
    Chip(
        modifier = Modifier.padding(end = 2.dp),
        onClick = onClick,
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, color),
        colors = ChipDefaults.chipColors(
            backgroundColor = color,
            contentColor = MaterialTheme.colors.background
        ),
        content = {
            LoadCountDownChipContent(load = load)
        }
    )
}

/**
 * Prints countDown as given; DiagramScreenChips adds this chip only when that string is non-empty.
 */
@Composable
private fun RowScope.LoadCountDownChipContent(load: LoadData) {
    Text(
        text = load.countDown,
        modifier = Modifier
            .padding(2.dp),
        style = MaterialTheme.typography.body2
    )
}

/**
 * Shared chip for dropdown/menu triggers.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ButtonChip(text: String, onClick: () -> Unit) {
    // Filled with the primary colour and written in onPrimary; DiagramScreenChips uses it for the
    // Type, Start, end-measurement and load-collapse actions.
    Chip(
        modifier = Modifier.padding(end = 2.dp),
        onClick = onClick,
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, MaterialTheme.colors.primary),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary
        ),
        content = {
            ButtonChipContent(text = text)
        }
    )
}

@Composable
private fun RowScope.ButtonChipContent(text: String) {
    Row(
        modifier = Modifier.padding(2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 2.dp),
            text = text,
            style = MaterialTheme.typography.body2
        )
    }
}

/**
 * Reads the expanded flag and whether a valid chart position exists on each composition and hands
 * both to ThresholdChipContent; the menu is open only while thresholdDropdownExpanded is true in
 * the model.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ThresholdChip(viewModel: DiagnosticModel) {
    val status = viewModel.state.value
    val isThresholdExpanded = status.thresholdDropdownExpanded
    val isChartPositionAvailable = viewModel.hasValidChartPosition()
    // The callback is remembered per viewModel, so ExposedDropdownMenuBox gets the same instance
    // across recompositions; true opens the dropdown through the model, false cancels it.
    val onExpandedChange = remember(viewModel) {
        { expanded: Boolean ->
            if (expanded) {
                viewModel.openThresholdDropdown()
            } else {
                viewModel.cancelThresholdDropdown()
            }
        }
    }

    ExposedDropdownMenuBox(
        expanded = isThresholdExpanded,
        onExpandedChange = onExpandedChange
    ) {
        ThresholdChipContent(
            hasChartPosition = isChartPositionAvailable,
            viewModel = viewModel,
            expanded = isThresholdExpanded
        )
    }
}

/**
 * Threshold chip: with a chart position it opens a dropdown of threshold types to read the
 * current value into; without one it shows the ranges instead.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun ExposedDropdownMenuBoxScope.ThresholdChipContent(
    hasChartPosition: Boolean,
    viewModel: DiagnosticModel,
    expanded: Boolean
) {
    // With no chart position, a tap goes straight to onShowRanges and never opens the menu; with
    // one, the tap toggles between openThresholdDropdown and cancelThresholdDropdown according to
    // expanded.
    Chip(
        onClick = {
            if (hasChartPosition) {
                if (expanded) viewModel.cancelThresholdDropdown() else viewModel.openThresholdDropdown()
            } else {
                viewModel.onShowRanges()
            }
        },
        modifier = Modifier.padding(end = 2.dp),
        border = BorderStroke(ChipDefaults.OutlinedBorderSize, MaterialTheme.colors.primary),
        colors = ChipDefaults.chipColors(
            backgroundColor = MaterialTheme.colors.primary,
            contentColor = MaterialTheme.colors.onPrimary
        )
    ) {
        Text("Thresholds")
    }
    // Threshold types are listed only when a chart position exists, but the Ranges entry is always
    // added, so an expanded menu is never empty.
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = { viewModel.cancelThresholdDropdown() }
    ) {
        if (hasChartPosition) {
            // Each entry calls readCurrentToThreshold with its own type t, and its label comes
            // from getThresholdTypeShortcutText(t.value).
            viewModel.getThresholdTypesForDropdown().forEach { t ->
                DropdownMenuItem(onClick = { viewModel.readCurrentToThreshold(t) }) {
                    Text(viewModel.getThresholdTypeShortcutText(t.value))
                }
            }
        }
        DropdownMenuItem(onClick = viewModel::onShowRanges) {
            Text("Ranges")
        }
    }
}

/**
 * On every composition it reads chart and measureRunning, fetches the diagram settings and calls
 * formatter.InitCache(), then hands all of these to one Canvas whose draw block does the actual
 * drawing.
 */
@Composable
fun Chart(
    viewModel: DiagnosticModel,
    posLineColor: Color
)
{
    val chart = viewModel.state.value.chart
    val measureRunning = viewModel.state.value.measureRunning

    // The current-value circles are drawn only while a measurement runs or while the chart is new,
    // so a finished chart shows only its curves.
    val drawCurrentCircle = measureRunning || chart.isNew

    val textMeasurer = rememberTextMeasurer()
    val background = MaterialTheme.colors.background

    // getDiagramSettings is called with false on every composition; the draw lambda captures the
    // result.
    var diagramSettings = viewModel.getDiagramSettings(false)

    viewModel.formatter.InitCache()

    // Tapping or dragging moves the chart position to the touched x coordinate
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .pointerInput(Unit) {
              // Both pointerInput blocks use Unit as their key, so the detectors start once and
              // are not restarted when the chart changes; they keep the viewModel captured at that
              // time. A tap passes its x coordinate in pixels.
              detectTapGestures(onTap = {
                            viewModel.setChartPosition ( it.x )
                        }
                    )
                }
                .pointerInput(Unit) {
                    // Only the pointer's current x is passed while dragging; the drag amount is
                    // ignored and y has no effect.
                    detectDragGestures { change, _ ->
                        viewModel.setChartPosition ( change.position.x )
                    }
                }
        ) {
        // Runs in the draw phase with the values captured during composition, so a new chart or a
        // new running state appears after the next recomposition.
        drawChartOverlay(textMeasurer, diagramSettings, background, viewModel, chart,
            drawCurrentCircle = drawCurrentCircle, isRunning = measureRunning, posLineColor)
    }
}

@Composable
private fun RowScope.ButtonLabel(
    text: String,
) = Text(
    text = text,
    style = MaterialTheme.typography.body2,
)

/**
 * Draws the diagram through a DrawScopeContext that covers the whole canvas, stores its ruler and
 * scale values in the model, then adds the position marker. The ruler and factor fields are read
 * from the context only after drawDiagram has run, so the marker and the stored positions match
 * the diagram that was just drawn.
 */
private fun DrawScope.drawChartOverlay(
    textMeasurer: TextMeasurer,
    settings: DiagramSettings,
    backgroundColor: Color,
    viewModel: DiagnosticModel,
    chart: ChartData,
    drawCurrentCircle: Boolean,
    isRunning: Boolean,
    chartPositionLineColor: Color,
) {

    // borderWidth is 4 dp in pixels (for example, 12 px at density 3) and also insets the marker
    // ends and its label; strokeWidth is a plain 3 px.
    val borderWidth = 4.dp.toPx()
    val strokeWidth = 3f

    val diagramContext = DrawScopeContext(
        this,
        textMeasurer,
        settings,
        backgroundColor
    )

    // The origin (0, 0) and this DrawScope's size make the diagram fill the whole canvas.
    diagramContext.drawDiagram(
        true,
        viewModel,
        chart,
        viewModel.formatter,
        Offset(0f, 0f),
        size,
        borderWidth,
        false,
        drawCurrentCircle
    )

    // Written on every draw, so after a resize or a new chart the model holds the latest left and
    // right ruler x and the x-axis factor.
    viewModel.diagramPositions = DiagramPositions(
        diagramContext.leftRulerXPosition,
        diagramContext.rightRulerXPosition,
        diagramContext.factorOfXAxis
    )

    // Position marker with its time label, shown only for a stopped, non-empty chart
    if (!isRunning && !chart.isNew) {
        // x = leftRuler + factor × timePositionDsec / durationUnit. For example, leftRuler 50,
        // factor 10, timePositionDsec 300 and durationUnit 100 give 50 + 10 × 300 / 100 = 80.
        val xPosLine = diagramContext.leftRulerXPosition +
                diagramContext.factorOfXAxis * chart.timePositionDsec / chart.durationUnit
        // A position outside the two rulers draws nothing, not even the label; it is not clamped
        // to an edge.
        if (xPosLine >= diagramContext.leftRulerXPosition && xPosLine <= diagramContext.rightRulerXPosition) {
            val positionText = viewModel.formatChartPositionsTime()
            val measuredText = textMeasurer.measure(AnnotatedString(positionText))
            drawLine(
                color = chartPositionLineColor,
                start = Offset(xPosLine, diagramContext.topYPosition + borderWidth),
                end = Offset(xPosLine, diagramContext.bottomYPosition - borderWidth),
                strokeWidth = strokeWidth
            )
            // A background-coloured rectangle the size of the measured text goes down first, so
            // curves under the label don't show through the text drawn at the same top-left,
            // borderWidth to the right of the line.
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

/**
 * Passes each change of the load field to setLoadEditValue; the dialog then shows whatever the
 * model passes back as loadEdit.
 */
private fun updateLoadEditValue(
    viewModel: DiagnosticModel,
    newValue: String
) {
    viewModel.setLoadEditValue(newValue)
}

// The load type dialog takes no action on the keyboard's action key.
private fun KeyboardActionScope.onLoadTypeKeyboardAction() {
}

/**
 * The title comes from viewModel.loadTypeStringResource, and BaseDialog gets cancelLoadEdit as its
 * cancel action, the same method the Cancel button uses.
 */
@Composable
fun LoadTypeDialog(viewModel: DiagnosticModel, loadEdit: String) {
    val loadType = viewModel.loadTypeStringResource

    BaseDialog ( loadType, viewModel::cancelLoadEdit ,
        @Composable { LoadTypeDialogContent (viewModel, loadEdit)} )
}

// Body of the load-value dialog: the number field with its row of suggested-value buttons,
// a button that clears the value to "--", and the OK/Cancel row.
@Composable
private fun LoadTypeDialogContent(viewModel: DiagnosticModel, loadEdit: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically) {
        // The label is the load unit from getLoadUnitStringResource; as the row's only weighted
        // child, the field takes the width the suggestion buttons leave.
        NumberTextField(viewModel.getLoadUnitStringResource(), loadEdit, { updateLoadEditValue(viewModel, it) }, { onLoadTypeKeyboardAction() },
            modifier = Modifier
                .padding(4.dp)
                .weight(0.3f))
        // Each value from suggestLoadValues becomes a button that copies its text into the edit
        // value.
        viewModel.suggestLoadValues().forEach {
            Button(
                onClick = { viewModel.setLoadEditValue(it) },
                modifier = Modifier.padding(4.dp)
            ) {
                Text(it)
            }
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically) {
        Button(
            onClick = { viewModel.setLoadEditValue("--") },
            modifier = Modifier.padding(4.dp).weight(0.7f).fillMaxWidth(),
        ) { Text(stringResource(Res.string.unspecified)) }
    }
    // Cancel calls cancelLoadEdit and OK calls applyLoadEdit; choosing a suggestion or "--" only
    // changes the edit value until OK is pressed.
    OkCancel(Res.string.close_dialog, onCancel = viewModel::cancelLoadEdit, okText = Res.string.ok, onOk = viewModel::applyLoadEdit)
}

/**
 * Titled type_selection, with cancelTypeEdit passed to BaseDialog as its cancel action.
 */
@Composable
fun TypeDialog(viewModel: DiagnosticModel) {
    BaseDialog (
        Res.string.type_selection, viewModel::cancelTypeEdit ,
        @Composable { TypeDialogContent (viewModel)})
}

// Content of the diagnostic type dialog: radio chips for each type, chips for suggested
// load levels, and the OK and Cancel buttons.

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun TypeDialogContent(viewModel: DiagnosticModel) {
    // typeEdit is read again from state; if it is null, only the OK/Cancel row is drawn and OK is
    // disabled.
    val options = viewModel.diagnosticTypes
    val edit = viewModel.state.value.typeEdit
    if (edit != null) {
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            for (option in options) {
                // A type chip is selected when its value equals edit.diagnosticType; selection
                // swaps the foreground and background colours, so the selected chip is filled with
                // primary.
                val selected = edit.diagnosticType == option.value
                val fgC = if (selected) MaterialTheme.colors.background else MaterialTheme.colors.primary
                val bgC = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.background
                // The onClick is remembered per viewModel and option.ordinal, so each chip keeps a
                // stable lambda that calls setEditDiagnosticType with its own option.
                Chip(
                    onClick = remember(viewModel, option.ordinal) {
                            { viewModel.setEditDiagnosticType(option) }
                    },
                    modifier = Modifier.padding(4.dp),
                    border = BorderStroke(ChipDefaults.OutlinedBorderSize, fgC),
                    colors = ChipDefaults.chipColors(
                        backgroundColor = bgC, contentColor = fgC
                    )
                ) {
                    val text = viewModel.getDiagnosticTypeText(option.value)
                    val icon = viewModel.getDiagnosticTypeImageResource(option.value)
                    // A type without an image resource shows its text only.
                    if (icon != null) {
                        Icon(
                            imageVector = vectorResource(icon),
                            contentDescription = text,
                            modifier = Modifier.padding(horizontal = 6.dp).height(18.dp)
                        )
                    }
                    Text(text = text, color = fgC, style = MaterialTheme.typography.body1.merge())
                }
            }
        }

        // Load levels appear only once a real type is chosen and are requested for that type, so
        // changing the type can change the list.
        if (edit.diagnosticType != DiagnosticType.UNDEFINED.value) {
            Divider(
                modifier = Modifier.fillMaxWidth().padding(2.dp),
                color = MaterialTheme.colors.primary
            )
            val loads = viewModel.suggestLoadLevels(edit.diagnosticType)
            FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                for (load in loads) {
                    // Selection is matched by id rather than by instance, so a level stays
                    // highlighted even if the model holds a different object with the same id.
                    val selected = load.id == edit.loadLevel?.id
                    val fgC = if (selected) MaterialTheme.colors.background else MaterialTheme.colors.primary
                    val bgC = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.background
                    Chip(
                        onClick = remember(viewModel, load) {
                            { viewModel.setTypeEditLoad(load) }
                        },
                        modifier = Modifier.padding(4.dp),
                        border = BorderStroke(ChipDefaults.OutlinedBorderSize, fgC),
                        colors = ChipDefaults.chipColors(
                            backgroundColor = bgC, contentColor = fgC
                        )
                    ) {
                        Text(text = load.name, color = fgC, style = MaterialTheme.typography.body2.merge())
                    }
                }
            }
        }
    }
    // OK needs an edit, a type other than UNDEFINED and a chosen load level; for example, with a
    // type picked but no level, OK stays disabled. Both callbacks are remembered per viewModel.
    OkCancel(
        Res.string.close_dialog,
        onCancel = remember (viewModel) { viewModel::cancelTypeEdit },
        okText = Res.string.ok,
        enabled = edit != null
                && edit.diagnosticType != DiagnosticType.UNDEFINED.value && edit.loadLevel != null,
        onOk = remember (viewModel) { viewModel::confirmTypeEdit }
    )
}

/**
 * Built from the LineValueEditData that DiagramScreen passes in, with cancelLineValueEdit as
 * BaseDialog's cancel action.
 */
@Composable
fun LineValueEditDialog(viewModel: DiagnosticModel, data : LineValueEditData) {
    BaseDialog (
        Res.string.input_value, viewModel::cancelLineValueEdit,
        @Composable { LineValueEditDialogContent (data, viewModel) }
    )
}

// Content of the line value edit dialog: the message, the time and value fields, and the
// cancel and confirm buttons.

@Composable
private fun LineValueEditDialogContent(data: LineValueEditData, viewModel: DiagnosticModel) {
    // Message
    MessageText(
        text = data.message,
        modifier = Modifier.padding(vertical = 4.dp)
    )

    // Time and value inputs side by side
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The time text goes to setManuallyInputTime on every change and uses a decimal keyboard;
        // the value field below keeps NumberTextField's default keyboard type.
        NumberTextField(
            labelRes = Res.string.time,
            value = data.time,
            onChange = { text -> viewModel.setManuallyInputTime(text) },
            onDone = {},
            modifier = Modifier
                .padding(4.dp)
                .weight(0.3f),
            keyboardType = KeyboardType.Decimal
        )

        // The value field's label is the formatter's unit resource for the line's curve type.
        NumberTextField(
            labelRes = viewModel.formatter.getSensorValueUnitResource(data.lineData.curve.type),
            value = data.value,
            onChange = { text -> viewModel.setManuallyInputValue(text) },
            onDone = {},
            modifier = Modifier
                .padding(4.dp)
                .weight(0.3f)
        )
    }

    // Confirming needs both a time and a value
    val enabled = data.time.isNotEmpty() && data.value.isNotEmpty()
    // For example, time "12" with an empty value leaves OK disabled, so confirmLineValueEdit is
    // reached only when both strings are non-empty.
    OkCancel(
        cancelText = Res.string.close_dialog,
        onCancel = viewModel::cancelLineValueEdit,
        okText = Res.string.ok,
        enabled = enabled,
        onOk = viewModel::confirmLineValueEdit
    )
}

/**
 * Shown when state.persons.diagnosticToRemove is set; BaseDialog's cancel action and the No button
 * both call cancelRemoveDiagnostic.
 */
@Composable
fun RemoveDiagnosticDialog(
    viewModel: DiagnosticModel,
    data: DiagnosticEntity
) {
    BaseDialog(
        title = Res.string.remove_diagnostic,
        onCancel = {
            viewModel.cancelRemoveDiagnostic()
        },
        content = {
            RemoveDiagnosticDialogContent(viewModel = viewModel, data = data)
        }
    )
}

@Composable
private fun RemoveDiagnosticDialogContent(viewModel: DiagnosticModel, data: DiagnosticEntity) {
    Text(
        text = stringResource(Res.string.ask_remove_diagnostic),
        modifier = Modifier.padding(8.dp),
        fontWeight = FontWeight.Bold
    )
    // Identifies the entry by its type text followed by its formatted creation time in
    // parentheses.
    Text(
        text = "${viewModel.getDiagnosticTypeText(data.type)} (${viewModel.formatDateTime(data.creation)})",
        modifier = Modifier.padding(8.dp)
    )
    // Yes calls removeDiagnostic with this entity and true.
    OkCancel(
        cancelText = Res.string.no,
        onCancel = { viewModel.cancelRemoveDiagnostic() },
        okText = Res.string.yes,
        onOk = { viewModel.removeDiagnostic(data, true) }
    )
}

/**
 * Checked first among the dialogs while askStopMeasure is true; cancelling sets the flag back to
 * false, which hides the dialog on the next composition.
 */
@Composable
fun AskStopMeasureDialog(
    viewModel: DiagnosticModel,
) {
    BaseDialog(
        title = Res.string.leave_measurement_screen,
        onCancel = {
            viewModel.setAskStopMeasure(false)
        },
        content = {
            AskStopMeasureDialogContent(viewModel = viewModel)
        }
    )

}

@Composable
private fun AskStopMeasureDialogContent(viewModel: DiagnosticModel) {
    Text(
        text = stringResource(Res.string.ask_stop_measure),
        modifier = Modifier.padding(8.dp),
        fontWeight = FontWeight.Bold
    )
    // Continue clears the flag and leaves the measurement running; Stop calls onStopMeasure and
    // does not clear askStopMeasure itself.
    OkCancel(
        cancelText = Res.string.continue_measurement,
        onCancel = { viewModel.setAskStopMeasure(false) },
        okText = Res.string.stop_measurement,
        onOk = { viewModel.onStopMeasure() }
    )
}
