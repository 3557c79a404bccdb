package com.nordalio

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        println("STEP1")
        onNodeWithText("Settings").performClick()
        println("STEP2")
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Show waste basket").fetchSemanticsNodes().isNotEmpty() }
        println("STEP3")
        onAllNodesWithContentDescription("Back").onFirst().performClick()
        println("STEP4")
        waitUntil(timeoutMillis = 10_000) {
            personsShown() && onAllNodesWithText("Show waste basket").fetchSemanticsNodes().isEmpty()
        }
        println("STEP5")
    }
}
