package com.nordalio.model

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ModelCoreTest {
    @Test
    fun loggedLineShowsInTodaysLog() {
        val model = createModel()
        val today = model.state.value.logs.date
        model.log("core test line")
        // The line is written in the background: step away and back (on the UI thread, as the
        // screen does) until today's list shows it.
        waitFor {
            onUi {
                model.stepLogs(false)
                model.stepLogs(true)
            }
            Thread.sleep(100)
            model.state.value.logs.entries.any { it.text == "core test line" }
        }
        assertEquals(today, model.state.value.logs.date)
    }

    @Test
    fun lastErrorShowsHandledException() {
        val model = createModel()
        val e = IllegalStateException("sensor failed")
        model.errorHandler(e)
        assertSame(e, model.state.value.exception)
        assertTrue(model.getStackTrace(model.state.value.exception).contains("sensor failed"))
    }
}
