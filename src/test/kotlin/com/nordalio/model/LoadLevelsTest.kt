/*
 * Checks the load-level preset editor. A treadmill preset is created and edited in the edit
 * dialog, stored converted from km/h, offered only for its own diagnostic type, and removed after
 * a confirmation step. A step load that is not a number is refused for a power level, and the
 * stored level stays as it was. onUiAndWait waits for the model's background work, so
 * suggestLoadLevels reads the stored result.
 */
package com.nordalio.model

import com.nordalio.data.DiagnosticType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class LoadLevelsTest {
    @Test
    fun presetIsSuggestedForItsTypeOnly() {
        val model = createModel()
        model.onUiAndWait {
            startCreateLoadLevel()
            setEditLoadLevelType(DiagnosticType.TREADMILL)
            setLoadLevelEditName("walk")
            setLoadLevelEditStartLoad("6")
            setLoadLevelEditStepLoad("1")
            saveEditLoadLevel()
        }
        // 6 km/h is 6000 / 3.6 ≈ 1666.7 mm/s, which is stored as 1666: the fraction is cut off,
        // not rounded.
        val created = model.suggestLoadLevels(DiagnosticType.TREADMILL.value).single { it.name == "walk" }
        // Speeds are entered in km/h and stored in mm/s.
        assertEquals(1666, created.startload)
        model.onUiAndWait {
            startEditLoadLevel(created)
            // The comma is read as the decimal separator: 1.5 km/h is 1500 / 3.6 ≈ 416.7 mm/s,
            // which is stored as 416.
            setLoadLevelEditStepLoad("1,5")
            saveEditLoadLevel()
        }
        assertEquals(416, model.suggestLoadLevels(DiagnosticType.TREADMILL.value).single { it.id == created.id }.stepload)
        assertTrue(model.suggestLoadLevels(DiagnosticType.ERGOMETER.value).none { it.id == created.id })

        // askRemoveLoadLevel only records the level to remove. removeLoadLevel deletes it and
        // clears that field, which the wait below polls.
        onUi { model.askRemoveLoadLevel(created) }
        onUi { model.removeLoadLevel(model.state.value.loadLevelToRemove!!) }
        waitFor { model.state.value.loadLevelToRemove == null }
        assertTrue(model.suggestLoadLevels(DiagnosticType.TREADMILL.value).none { it.id == created.id })
    }

    @Test
    fun stepLoadThatIsNoNumberIsRefusedForPower() {
        val model = createModel()
        // first() throws unless the fresh database already holds an ergometer preset.
        val level = model.suggestLoadLevels(DiagnosticType.ERGOMETER.value).first()
        onUi {
            model.startEditLoadLevel(level)
            model.setLoadLevelEditStepLoad("ten")
            model.saveEditLoadLevel()
        }
        // The power parser throws: the dialog stays open with the error, the level is unchanged.
        val edit = assertNotNull(model.state.value.loadLevelEdit)
        assertTrue(assertNotNull(edit.message).typeError)
        // Comparing the whole entity shows that no field of the stored level was written.
        assertEquals(level, model.state.value.loadLevels.single { it.id == level.id })
    }
}
