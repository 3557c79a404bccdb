/*
 * Wraps screen content in scrolling containers with a visible vertical scrollbar on the right
 * edge. Each helper creates one scroll state and passes it to both the scrolling container and the
 * scrollbar adapter, so dragging the thumb and scrolling the content move the same offset. One
 * helper scrolls arbitrary content, the other a lazy list.
 */
package com.nordalio.ui

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ScreenVerticalScrollable(content: @Composable BoxWithConstraintsScope.() -> Unit) {
    // The same state object must go to both the scroll modifier and the scrollbar adapter, or the
    // thumb would not follow the content.
    val stateVertical = rememberScrollState()
    Box(Modifier.fillMaxSize()) {
        // Because verticalScroll measures its child with unbounded height, the content sees an
        // infinite maxHeight in its constraints and should not fill the height.
        BoxWithConstraints(Modifier.fillMaxWidth().verticalScroll(stateVertical), contentAlignment = Alignment.Center, content = content)
        // Declared after the content inside the Box, the scrollbar overlays the right edge instead
        // of reserving space for itself.
        VerticalScrollbar(
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            adapter = rememberScrollbarAdapter(stateVertical),
        )
    }
}

@Composable
fun LazyColumnScrollable(modifier: Modifier, contentPadding: PaddingValues, content: LazyListScope.() -> Unit) {
    // The caller's modifier sizes the outer Box, not the LazyColumn itself.
    Box(modifier) {
        val state = rememberLazyListState()
        // The 8.dp end padding keeps list items clear of the overlaid scrollbar; the caller's
        // contentPadding applies inside the list on top of that.
        LazyColumn(state = state, modifier = Modifier.padding(PaddingValues(end = 8.dp)), contentPadding = contentPadding, content = content)
        VerticalScrollbar(
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            adapter = rememberScrollbarAdapter(state),
        )
    }
}
