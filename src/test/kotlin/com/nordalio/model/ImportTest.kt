/*
 * Imports CSV files and a JSON directory through a fresh DiagnosticModel. Each import reports its
 * counts of new persons and diagnostics as message parameters. The tests then read the stored
 * chart back from the repository and check that importing the same input again adds nothing.
 */
package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.database.PersonEntity
import io.github.vinceglb.filekit.PlatformFile
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class ImportTest {
    /**
     * Runs the import on the UI thread, as the menu does, and returns the reported counts of new
     * persons and diagnostics.
     */
    private fun DiagnosticModel.import(action: DiagnosticModel.() -> Unit): List<Any> {
        onUiAndWait(action)
        // The message parameters are taken as they are, so the expected counts are [persons,
        // diagnostics].
        return state.value.message!!.params.toList()
    }

    /**
     * The only diagnostic of the stored person, loaded with its curves.
     */
    private fun DiagnosticModel.chartOf(firstname: String, surname: String): ChartData = runBlocking {
        // single() throws unless the person has exactly one diagnostic, so a second import that
        // duplicated it would fail here.
        val person = repository.findPerson(PersonEntity(firstname = firstname, surname = surname), getCredentials())!!
        repository.loadChart(repository.getDiagnosticsForPerson(person.id, false).single().id)
    }

    @Test
    fun csvFilesOfOneMeasurementAreImportedOnce() {
        val dir = Files.createTempDirectory("csv").toFile()
        // Both files share this name and start time, so their curves go into one person and one
        // diagnostic: the counts are 1 and 1.
        val header = "Name,Berg Anna\nStart Time,2024-03-01/10:00:00\nmm-dd,hh:mm:ss,"
        File(dir, "moxy.csv").writeText(header + "SmO2,Load\n03-01,10:00:00,55.5,100 W\n03-01,10:00:10,56.0,150 W\n")
        File(dir, "hr.csv").writeText(header + "HeartRate,Load\n03-01,10:00:00,120,100 W\n03-01,10:00:10,130,150 W\n")
        val files = dir.listFiles()!!.map { PlatformFile(it) }
        val model = createModel()

        assertEquals(listOf<Any>(1, 1), model.import { importCsv(files) })
        val chart = model.chartOf("Anna", "Berg")
        // The load samples at 10:00:00 and 10:00:10 become times 0 and 100, and "100 W" and "150
        // W" become 100 and 150.
        assertEquals(listOf(listOf(0, 100), listOf(100, 150)), chart.load!!.values.map { listOf(it.time, it.value) })
        assertEquals(1f, model.intToColor(chart.load!!.curve.color).alpha)
        // SmO2 55.5 and 56.0 are stored as 555 and 560; heart rates 120 and 130 stay as they are.
        assertEquals(setOf(listOf(555, 560), listOf(120, 130)), chart.lines.map { l -> l.values.map { it.value } }.toSet())

        // A second import of the same files finds the person and measurement already stored, so it
        // reports 0 and 0.
        assertEquals(listOf<Any>(0, 0), model.import { importCsv(files) })
        // A name of one word is the surname alone.
        val single = File(dir, "single.csv").apply { writeText(header.replace("Berg Anna", "Berg") + "SmO2,Load\n03-01,10:00:00,55.5,100 W\n") }
        // Same start time but a different name, so a new person and a new diagnostic are created.
        assertEquals(listOf<Any>(1, 1), model.import { importCsv(listOf(PlatformFile(single))) })
    }

    @Test
    fun jsonDirectoryIsImportedOnceAndBrokenFileLogged() {
        val dir = Files.createTempDirectory("json").toFile()
        File(dir, "dahl.smo2.json").writeText("""{"person": {"firstname": "Carl", "surname": "Dahl"}, "diagnostics": [
            {"diagnostic": {"id": "d1", "type": 1, "creation": 1700000000}, "thresholds": [], "curves": [
            {"curve": {"kind": 0, "type": 1, "isload": false, "color": 1, "title": "HR", "sensor": "hr1"}, "points": [{"time": 0, "value": 120}]},
            {"curve": {"kind": 0, "type": 3, "isload": true, "color": 2, "title": "", "sensor": ""}, "points": [{"time": 0, "value": 100}]}]}]}""")
        // the plot of sensor hr1 replaces its points
        File(dir, "hr1.csv").writeText("0;236\n100;0\n")
        File(dir, "broken.smo2.json").writeText("no json")
        val model = createModel()

        // The broken file does not stop the import: the valid file still counts 1 person and 1
        // diagnostic.
        assertEquals(listOf<Any>(1, 1), model.import { importJson(PlatformFile(dir)) })
        val chart = model.chartOf("Carl", "Dahl")
        assertEquals(listOf(100), chart.load!!.values.map { it.value })
        // The points of hr1 come from hr1.csv, not from the JSON, giving 148 and 200.
        assertEquals(listOf(148, 200), chart.lines.single().values.map { it.value })

        assertEquals(listOf<Any>(0, 0), model.import { importJson(PlatformFile(dir)) })
        // The log entry is polled with waitFor, so it may be written after the import returns. It
        // must start with the broken file's name.
        waitFor { runBlocking { model.repository.getLoggings(0, Long.MAX_VALUE) }.any { it.text.startsWith("broken.smo2.json") } }
    }
}
