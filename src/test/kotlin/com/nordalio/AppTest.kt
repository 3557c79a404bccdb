package com.nordalio

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.runComposeUiTest
import androidx.room.Room
import com.nordalio.ble.getBleContext
import com.nordalio.database.AppDatabase
import com.nordalio.internet.getInternetContext
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class AppTest {
    @Test
    fun opensOnPersonsAndMovesToSettingsAndBack() = runComposeUiTest {
        // App joined as Main does, with an in-memory database.
        setContent { App(Room.inMemoryDatabaseBuilder<AppDatabase>(), getBleContext(), getInternetContext()) }
        val personsShown = {
            onAllNodesWithText("Search name").fetchSemanticsNodes().isNotEmpty() &&
                onAllNodesWithText("Loading …").fetchSemanticsNodes().isEmpty()
        }
        waitUntil(timeoutMillis = 20_000, condition = personsShown)
        // Clicks go through the semantics action: it runs on the UI thread, where navigation
        // must happen; injected input would run on the test thread.
        onNodeWithText("Settings").performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Show waste basket").fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithContentDescription("Back").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitUntil(timeoutMillis = 10_000) {
            personsShown() && onAllNodesWithText("Show waste basket").fetchSemanticsNodes().isEmpty()
        }
    }
}
