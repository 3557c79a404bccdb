package com.nordalio.model

import androidx.navigation.NavHostController
import androidx.room.Room
import com.nordalio.ble.getBleContext
import com.nordalio.data.DiagnosticType
import com.nordalio.database.AppDatabase
import com.nordalio.database.getAppDatabase
import com.nordalio.internet.getInternetContext
import javax.swing.SwingUtilities
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class LoadLevelsTest {
    private fun createModel(): DiagnosticModel {
        val model = DiagnosticModel(
            getAppDatabase(Room.inMemoryDatabaseBuilder<AppDatabase>()),
            getBleContext().buildBleHandler(),
            getInternetContext().buildInternetHandler(),
            NavHostController()
        )
        waitFor { model.state.value.login.id.isNotEmpty() && model.state.value.loading == null }
        return model
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    /**
     * Runs the calls on the UI thread, as the screen does, and waits until the dialog is closed.
     */
    private fun saveEdit(model: DiagnosticModel, edit: DiagnosticModel.() -> Unit) {
        SwingUtilities.invokeAndWait { model.edit(); model.saveEditLoadLevel() }
        waitFor { model.state.value.loadLevelEdit == null }
    }

    @Test
    fun presetIsSuggestedForItsTypeOnly() {
        val model = createModel()
        saveEdit(model) {
            startCreateLoadLevel()
            setEditLoadLevelType(DiagnosticType.TREADMILL)
            setLoadLevelEditName("walk")
            setLoadLevelEditStartLoad("6")
            setLoadLevelEditStepLoad("1")
        }
        val created = model.suggestLoadLevels(DiagnosticType.TREADMILL.value).single { it.name == "walk" }
        // Speeds are entered in km/h and stored in mm/s.
        assertEquals(1666, created.startload)
        saveEdit(model) {
            startEditLoadLevel(created)
            setLoadLevelEditStepLoad("1,5")
        }
        assertEquals(416, model.suggestLoadLevels(DiagnosticType.TREADMILL.value).single { it.id == created.id }.stepload)
        assertTrue(model.suggestLoadLevels(DiagnosticType.ERGOMETER.value).none { it.id == created.id })

        SwingUtilities.invokeAndWait { model.askRemoveLoadLevel(created) }
        SwingUtilities.invokeAndWait { model.removeLoadLevel(model.state.value.loadLevelToRemove!!) }
        waitFor { model.state.value.loadLevelToRemove == null }
        assertTrue(model.suggestLoadLevels(DiagnosticType.TREADMILL.value).none { it.id == created.id })
    }

    @Test
    fun stepLoadThatIsNoNumberIsRefusedForPower() {
        val model = createModel()
        val level = model.suggestLoadLevels(DiagnosticType.ERGOMETER.value).first()
        SwingUtilities.invokeAndWait {
            model.startEditLoadLevel(level)
            model.setLoadLevelEditStepLoad("ten")
            model.saveEditLoadLevel()
        }
        // The power parser throws: the dialog stays open with the error, the level is unchanged.
        val edit = assertNotNull(model.state.value.loadLevelEdit)
        assertTrue(assertNotNull(edit.message).typeError)
        assertEquals(level, model.state.value.loadLevels.single { it.id == level.id })
    }
}
