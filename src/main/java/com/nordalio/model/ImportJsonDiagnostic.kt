/*
 * Imports diagnostics from a directory. CSV files of points traced from a chart image are read
 * into a map keyed by file name, and each .smo2.json file is decoded into a person with
 * diagnostics. The map is shared state, so readPlots must run before getChart. getChart swaps a
 * curve's JSON points for the matching CSV points after convertPoints turns image rows into
 * heart-rate or SmO2 values. getPerson and getChart turn decoded transfer data into entities and
 * chart data.
 */
package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.data.SensorType
import com.nordalio.data.TransferDiagnosticComplete
import com.nordalio.data.TransferPersonWithDiagnosticsData
import com.nordalio.database.PersonEntity
import com.nordalio.database.PointEntity

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.readString

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class ImportJsonDiagnostic() {

    /**
     * Keyed by the CSV file name before ".csv"; a later file with the same key replaces the
     * earlier entry, and getChart looks curves up here by sensor.
     */
    val plots: MutableMap<String, List<PointEntity>> = mutableMapOf()

    /**
     * Pixel size of the traced image and the time span and value ranges its axes cover;
     * convertPoints maps row 0 to the maximum and row imageHeight to the minimum.
     */
    val imageWidth = 1627
    val imageHeight = 472
    val durationDsec = 24000
    val minHeartRate = 95
    val maxHeartRate = 200
    val minSmO2 = 300
    val maxSmO2 = 1000

    suspend fun readPlots(files: List<PlatformFile>, logger: Logger) {
        // Maps an image column to the time field: 24000 / 1627 ≈ 14.75, so column 100 becomes 1475
        // and column 1627 becomes 24000.
        val factorX = durationDsec.toFloat() / imageWidth
        files.forEach { file ->
            val name = file.name.lowercase()

            if (name.endsWith(".csv")) {
                try {
                    // Values are scaled by 100 so two decimals survive toInt; convertPoints
                    // divides by 100 again.
                    val points = importPlotPoints(file.readString(),
                        factorX,
                        100f)
                    if (points.isNotEmpty()) {
                        // The search ignores case, so "HR.CSV" gives the key "HR".
                        val sensor = file.name.substring(0, file.name.indexOf(".csv", ignoreCase = true))
                        plots[sensor] = points
                    }
                } catch (ex: Exception) {
                    logger.logException(file.name, ex)
                }
            }
        }
    }

    fun cleanToken(token: String): String {
        // Removes every space, inner ones too, then one pair of surrounding quotes, so ' "12,5" '
        // becomes 12,5.
        val trim = token.trim().replace(" ", "")
        return if (trim.startsWith('"') && trim.endsWith('"')) {
            trim.substring(1, trim.length - 1).trim()
        }
        else trim
    }

    fun splitTokens(text: String): List<String> {
        return buildList {
            var inQuotes = false
            var pos = 0
            var lastPos = 0
            text.forEach { c ->
                if (c == '\"') {
                    // Semicolons inside quotes do not split; the quote characters stay in the
                    // token for cleanToken to strip.
                    inQuotes = !inQuotes
                } else if (!inQuotes && c == ';') {
                    add(cleanToken(text.substring(lastPos, pos)))
                    lastPos = pos + 1
                }
                pos++
            }
            // The last token is always added, so an empty line yields one empty token and "a;"
            // yields "a" and "".
            val token = text.substring(lastPos)
            add(cleanToken(token))
        }
    }

    fun importPlotPoints(data: String,
                         factorX: Float,
                         factorY: Float): List<PointEntity> {
        val ret = mutableListOf<PointEntity>()
        data.lines().forEach { line ->
            try {
                val tokens = splitTokens(line)
                // Comma decimals are accepted; header or blank lines throw on toFloat or on a
                // missing second token and are skipped; columns after the second are ignored.
                val time = tokens[0].replace(',', '.').toFloat()
                val value = tokens[1].replace(',', '.').toFloat()
                val point = PointEntity(
                    time = (time * factorX).toInt(),
                    value = (value * factorY).toInt(),
                )
                ret.add(point)
            } catch (ex: Exception) {
                // lines that cannot be parsed are skipped
            }
        }
        return ret
    }

    fun convertPoints(points: List<PointEntity>, type: Int): List<PointEntity> {
        val factorY = when (type) {
            // Rows grow downward, so the factor is negative: -105/472 ≈ -0.2225, and stored 23600
            // (row 236) gives 200 + (-52) = 148.
            SensorType.HeartRate.value -> (minHeartRate - maxHeartRate).toFloat() / imageHeight
            // The factor is -700/472 ≈ -1.483, so larger rows give lower SmO2 values down to 300;
            // other types only undo the ×100 scaling.
            SensorType.MuscleOxygen.value -> (minSmO2 - maxSmO2).toFloat() / imageHeight
            else -> 1f
        }

        val offsetY = when (type) {
            SensorType.HeartRate.value -> maxHeartRate
            SensorType.MuscleOxygen.value -> maxSmO2
            else -> 0
        }

        return points.map {
            val v = offsetY + (factorY * it.value / 100f).toInt()
            it.copy(value = v)
        }
    }

    suspend fun importFromDirectory(directory: PlatformFile, logger: Logger): List<TransferPersonWithDiagnosticsData?> {
        val ret = mutableListOf<TransferPersonWithDiagnosticsData>()

        val files = directory.list()
        //first read all .csv data
        readPlots(files, logger)
        files.forEach { file ->
            val name = file.name.lowercase()
            // A failing file is logged and the loop continues; only decoded results are added.
            if (name.endsWith(".smo2.json")) {
                try {
                    val importedPerson = importJson(file.readString())
                    ret.add(importedPerson)
                } catch (ex: Exception) {
                    logger.logException(file.name, ex)
                }
            }
        }
        return ret
    }

    fun importJson(text: String): TransferPersonWithDiagnosticsData {
        // Extra JSON keys are ignored and absent nullable fields decode as null; encodeDefaults
        // affects only encoding.
        val jsonParser = Json { ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
        }
        return jsonParser.decodeFromString<TransferPersonWithDiagnosticsData>(text)
    }

    fun getPerson(data: TransferPersonWithDiagnosticsData): PersonEntity? {
        return PersonEntity(
            "",
            firstname = data.person.firstname,
            surname = data.person.surname,
            dob = data.person.dob,
            gender = data.person.gender,
            weight = data.person.weight,
            height = data.person.height)
    }

    fun getChart(data: TransferDiagnosticComplete, personId: String): ChartData? {
        var load: LoadData? = null
        var lines = mutableListOf<LineData>()

        // With several load curves the last one wins; lines keep the curves' order.
        data.curves.forEach { (curve, points) ->
            if (curve.isload) {
                load = LoadData(
                    curve = curve,
                    values = points)
            }
            else {
                val sensor = curve.sensor
                var convertedPoints = plots[sensor]
                // CSV points for the curve's sensor replace the JSON points; without them the JSON
                // points stay.
                if (convertedPoints != null) {
                    convertedPoints = convertPoints(convertedPoints, curve.type)
                } else
                    convertedPoints = points

                val line = LineData(
                    curve = curve,
                    values = convertedPoints
                )
                lines.add(line)
            }
        }

        // The diagnostic is copied with the given personId.
        return ChartData(
            diagnostic = data.diagnostic.copy("", personid = personId),
            lines = lines,
            load = load,
            thresholds = data.thresholds)
    }
}
