/*
 * Shows a search field and, below it, a list of matches from which a load curve can be added.
 * Everything comes from the DiagnosticModel passed in: the message, search text and matching items
 * are read from its state, and user actions go back through its methods. Typing calls
 * setAddCurveSearchText, and tapping an entry's add icon calls doAddCurve with that entry. Each
 * entry is a card whose layout depends on the width available: one row when wide, two rows when
 * narrow.
 */
package com.nordalio.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nordalio.data.AddCurveItem
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel

import org.jetbrains.compose.resources.stringResource

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.add_curve
import nordalio.composeapp.generated.resources.search_name

@Composable
fun AddLoadCurveScreen(viewModel: DiagnosticModel) {
    // The message, search text and item list are all read through state.value, so the whole screen
    // shows a single snapshot of the model's state.
    val state = viewModel.state
    Box (
        Modifier.fillMaxSize()
    )
    {
        val addCurve = state.value.addCurve
        Column(
            Modifier.fillMaxWidth().padding(8.dp))
        {
            MessageText(state.value.message, modifier = Modifier.padding(vertical = 4.dp))
            Row {
                // The field only shows addCurve.text; each keystroke is passed to the model, and
                // the field changes only when the model's state is updated.
                InputTextField(
                    Res.string.search_name,
                    addCurve.text,
                    onValueChange = {
                        viewModel.setAddCurveSearchText(it)
                    },
                    modifier = Modifier.padding(4.dp))
            }
            // When there are no matches, nothing appears below the search field: there is no
            // empty-list text.
            if (addCurve.items.isNotEmpty()) {
                LazyColumnScrollable(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // No key is given, so entries are identified by their position in the list.
                    items(addCurve.items) { item ->
                        AddCurveListEntry(viewModel, item)
                    }
                }
            }
        }
    }
}

/**
 * Draws one search result as a card with the person's name, the diagnostic's creation time and an
 * add icon. The card picks a one-row or two-row layout from the width it is given.
 */
@Composable
fun AddCurveListEntry(viewModel: DiagnosticModel, data: AddCurveItem) {
    Card(modifier = Modifier.padding(6.dp).fillMaxWidth(), elevation = 10.dp)
    {
        BoxWithConstraints {
            // in case the width is too small for one line, add a record as a two-row structure
            if (this.maxWidth > 320.dp) {
                // The unweighted icon is measured first, and the rest of the row is split 0.5 :
                // 0.25 : 0.1. The name therefore gets about 59% of that space, the date about 29%
                // and the spacer about 12%.
                Row(modifier = Modifier.padding(6.dp)) {
                    Text(
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.5f),
                        text = viewModel.formatPersonName(data.person),
                        style = MaterialTheme.typography.body2
                    )
                    Text(
                        modifier = Modifier.padding(horizontal = 8.dp).weight(0.25f),
                        text = viewModel.formatDateTime(data.diagnostic.creation),
                        style = MaterialTheme.typography.body2
                    )
                    Spacer(Modifier.weight(0.1f))
                    Icon(
                        imageVector = Icons.Filled.AddCircle,
                        contentDescription = stringResource(Res.string.add_curve),
                        modifier = Modifier.padding(horizontal = 6.dp).height(18.dp).clickable {
                            viewModel.doAddCurve(data)
                        },
                        tint = MaterialTheme.colors.primary
                    )
                }
            } else {
                // The name sits alone in the first row with no weight, so it can use the full card
                // width.
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(6.dp)) {
                        Text(
                            modifier = Modifier.padding(horizontal = 8.dp),
                            text = viewModel.formatPersonName(data.person),
                            style = MaterialTheme.typography.body2
                        )
                    }
                    // In the second row the date and spacer split the space left by the icon 0.7 :
                    // 0.2, which gives the date about 78% and the spacer about 22%.
                    Row(modifier = Modifier.padding(6.dp)) {
                        Text(
                            modifier = Modifier.padding(horizontal = 8.dp).weight(0.7f),
                            text = viewModel.formatDateTime(data.diagnostic.creation),
                            style = MaterialTheme.typography.body2
                        )
                        Spacer(Modifier.weight(0.2f))
                        Icon(
                            imageVector = Icons.Filled.AddCircle,
                            contentDescription = stringResource(Res.string.add_curve),
                            modifier = Modifier.padding(horizontal = 6.dp).height(18.dp).clickable {
                                // This is the same action as in the wide layout, so both layouts
                                // add the same entry.
                                viewModel.doAddCurve(data)
                            },
                            tint = MaterialTheme.colors.primary
                        )
                    }
                }
            }
        }
    }
}
