package com.nordalio.database

import com.nordalio.data.ChartData
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.model.testDatabase
import kotlinx.coroutines.runBlocking
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Clock

class DatabaseTest {
    private val db = testDatabase()

    @AfterTest
    fun close() = db.close()

    private suspend fun person(id: String, deleted: Boolean = false, modified: Long = 0) =
        PersonEntity(id, TEST_ACCOUNT_ID, deleted, modified, "Anna", "Berg$id").also { db.personDao.savePerson(it) }

    @Test
    fun wasteBasketHidesDeletedPersonsAndPurgesOnlyOldSyncedOnes() = runBlocking {
        db.accountDao.insert(AccountEntity())
        val now = Clock.System.now().epochSeconds
        val kept = person("1")
        person("2", deleted = true, modified = now - 40 * 86400)
        person("3", deleted = true, modified = now)
        assertEquals(listOf(kept), db.personDao.find(TEST_ACCOUNT_ID, "Ann%"))
        assertEquals(3, db.personDao.findIncludeDeleted(TEST_ACCOUNT_ID, "Ber%")!!.size)
        db.personDao.deletedWasteBasket(now - 30 * 86400)
        assertEquals(listOf("1", "3"), db.personDao.findIncludeDeleted(TEST_ACCOUNT_ID, "%")!!.map { it.id })
    }

    @Test
    fun diagnosticWithCurvesAndThresholdsReadsBack() = runBlocking {
        db.accountDao.insert(AccountEntity())
        val anna = person("1")
        val diagnostic = DiagnosticEntity(id = "d1", personid = "1", type = 1, creation = 100)
        fun curve(isload: Boolean) = CurveEntity(kind = 1, type = if (isload) 9 else 1, isload = isload, color = 0, title = "t", sensor = "s")
        val points = listOf(PointEntity(time = 0, value = 50), PointEntity(time = 10, value = 60))
        val chart = ChartData(diagnostic, lines = listOf(LineData(curve(false), values = points)),
            load = LoadData(curve(true), values = points), thresholds = listOf(ThresholdEntity("", 1, 10, 200, 150)))
        // Saving again with cleanup replaces the stored curves instead of adding to them.
        val saved = db.diagnosticDao.save(db.diagnosticDao.save(chart, false), true)

        val loaded = db.diagnosticDao.loadChart("d1")
        assertEquals(saved.lines, loaded.lines)
        assertEquals(saved.load, loaded.load)
        assertEquals(listOf(ThresholdEntity("d1", 1, 10, 200, 150)), loaded.thresholds)
        assertEquals(mapOf(anna to listOf(diagnostic)), db.diagnosticDao.findPersonDiagnostics(TEST_ACCOUNT_ID, 1, "Ann%"))

        db.diagnosticDao.deleteThresholdAndSetModified(loaded.thresholds.single())
        val stamped = db.diagnosticDao.readDiagnostic("d1")
        assertTrue(stamped.needSync && Clock.System.now().epochSeconds - stamped.modified in 0..5)
        assertEquals(emptyList(), db.diagnosticDao.getThresholdForDiagnostic("d1"))
    }

    @Test
    fun settingsAndLoadLevelsAreStored() = runBlocking {
        db.settingDao.insertAll(listOf(SettingEntity("use_imperial", "false"), SettingEntity("direct_upload", "true")))
        db.settingDao.insertAll(listOf(SettingEntity("use_imperial", "true")))
        assertEquals(setOf(SettingEntity("use_imperial", "true"), SettingEntity("direct_upload", "true")), db.settingDao.getAll().toSet())

        val step = LoadLevelEntity("a", "Step", 1, 100, 25)
        db.loadLevelDao.insert(step)
        db.loadLevelDao.insert(LoadLevelEntity("b", "Ramp", 0, 50, 10))
        db.loadLevelDao.update(step.copy(startload = 150))
        assertEquals(listOf("b", "a"), db.loadLevelDao.getAll().map { it.id })
        assertEquals(150, db.loadLevelDao.getAll().last().startload)
        db.loadLevelDao.delete(step)
        assertEquals(listOf("b"), db.loadLevelDao.getAll().map { it.id })
    }
}
