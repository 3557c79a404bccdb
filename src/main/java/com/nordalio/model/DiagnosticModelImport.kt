package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.Message
import com.nordalio.database.PersonEntity
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.isDirectory
import javax.swing.JFileChooser
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.error_invalid_file_format
import nordalio.composeapp.generated.resources.import_result
import org.jetbrains.compose.resources.getString

/**
 * New persons and diagnostics of one import run.
 */
private class ImportCount(var persons: Int = 0, var diagnostics: Int = 0)

/**
 * Lets the user choose files and directories (only one directory for directory = true); nothing
 * when the dialog is cancelled.
 */
private fun chooseFiles(directory: Boolean): List<PlatformFile> {
    val chooser = JFileChooser()
    chooser.fileSelectionMode = if (directory) JFileChooser.DIRECTORIES_ONLY else JFileChooser.FILES_AND_DIRECTORIES
    chooser.isMultiSelectionEnabled = !directory
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return emptyList()
    return chooser.selectedFiles.ifEmpty { arrayOf(chooser.selectedFile) }.map { PlatformFile(it) }
}

/**
 * Menu action of the persons list: the CSV files of one diagnostic, or a directory of CSV files.
 */
fun DiagnosticModel.startImportCsv() {
    val files = chooseFiles(false)
    if (files.isNotEmpty()) importCsv(files)
}

/**
 * Menu action of the persons list: a directory with *.smo2.json files and their plot CSV files.
 */
fun DiagnosticModel.startImportJson() {
    chooseFiles(true).firstOrNull()?.let { importJson(it) }
}

/**
 * Imports one diagnostic from its CSV files (one a sensor), or, for a single directory, every
 * diagnostic of the CSV files in it. Files of another measurement stop the import with
 * error_different_diagnostics.
 */
fun DiagnosticModel.importCsv(files: List<PlatformFile>) = runImport { count ->
    val importer = ImportDiagnosticCsv()
    val sets = if (files.size == 1 && files[0].isDirectory()) importer.importFromDirectory(files[0], this).values
               else listOf(importer.importDiagnostic(files))
    for (set in sets) {
        saveImported(set.firstOrNull()?.name ?: "", count, { importer.getPerson(set) }) { listOf(importer.getChart(set, it)) }
    }
}

/**
 * Imports the persons and diagnostics of the *.smo2.json files in the directory.
 */
fun DiagnosticModel.importJson(directory: PlatformFile) = runImport { count ->
    val importer = ImportJsonDiagnostic()
    for (data in importer.importFromDirectory(directory, this).filterNotNull()) {
        saveImported(data.person.surname, count, { importer.getPerson(data) }) { id ->
            data.diagnostics.map { importer.getChart(it, id) }
        }
    }
}

/**
 * Runs an import, reloads the person list and reports the new persons and diagnostics.
 */
private fun DiagnosticModel.runImport(import: suspend (ImportCount) -> Unit) {
    launchCatching {
        val count = ImportCount()
        import(count)
        loadPersons(_state.value.persons.text)
        _state.value = _state.value.copy(message = Message(Res.string.import_result, arrayOf<Any>(count.persons, count.diagnostics)))
    }
}

/**
 * Stores the person unless it is stored already (same names and date of birth), then each chart
 * unless the person has a diagnostic of the same start time. A part that cannot be read is logged
 * and skipped.
 */
private suspend fun DiagnosticModel.saveImported(name: String, count: ImportCount, person: () -> PersonEntity?,
                                                 charts: (String) -> List<ChartData?>) {
    try {
        val credentials = getCredentials()
        val upload = _state.value.settings.directUpload
        val imported = person() ?: return
        val saved = repository.findPerson(imported, credentials)
            ?: repository.savePerson(imported.copy(accountid = credentials.accountid), upload, credentials)
                ?.also { count.persons++ } ?: return
        for (chart in charts(saved.id).filterNotNull()) {
            if (repository.findChart(saved.id, chart.diagnostic.type, chart.diagnostic.creation) == null) {
                repository.saveDiagnostic(chart, upload, credentials)
                count.diagnostics++
            }
        }
    } catch (e: Exception) {
        logException(getString(Res.string.error_invalid_file_format) + " " + name, e)
    }
}
