/*
 * Turns CSV exports of sensor recordings into person and chart records. importCSV walks one file's
 * lines. Header lines go to readHeader, which returns an updated CsvData, up to the column row
 * starting with "mm-dd". Every later row goes to readBody, which appends sensor and load points to
 * that record's lists. importDiagnostic reads chosen files and requires them to share name, date
 * of birth and start time, while importFromDirectory groups a folder's CSV records by
 * PersonAndCreation, and getPerson and getChart then build a PersonEntity and ChartData from such
 * a list.
 */
package com.nordalio.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.nordalio.data.ChartData
import com.nordalio.data.DiagnosticType
import com.nordalio.data.LineData
import com.nordalio.data.LoadData
import com.nordalio.data.Message
import com.nordalio.data.MfdException
import com.nordalio.data.SensorKind
import com.nordalio.data.SensorType
import com.nordalio.database.CurveEntity
import com.nordalio.database.DiagnosticEntity
import com.nordalio.database.PersonEntity
import com.nordalio.database.PointEntity

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.list
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.readString

import kotlin.random.Random

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.format.byUnicodePattern

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.error_different_diagnostics

class ImportDiagnosticCsv {

    /**
     * Grouping key for importFromDirectory: files with equal person text, date of birth and start
     * time in epoch seconds land in the same group.
     */
    data class PersonAndCreation(
        val person: String,
        val dob: LocalDate?,
        val creation: Long
    ) {
        /**
         * Equal when person, creation and dob all match. Two null dobs count as equal, and a null
         * never equals a set date. Any other type falls back to super.equals.
         */
        override fun equals(other: Any?): Boolean {
            if (other is PersonAndCreation) {
                if (person != other.person) return false
                if (creation != other.creation) return false
                if (dob == null && other.dob != null) return false
                if (dob != null) {
                    if (other.dob == null) return false
                    if (dob != other.dob) return false
                }
                return true
            }
            return super.equals(other)
        }

        /**
         * Mixes the same three fields that equals compares, with a null dob adding 0, so equal
         * keys get equal hashes as map keys require.
         */
        override fun hashCode(): Int {
            var result = creation.hashCode()
            result = 31 * result + person.hashCode()
            result = 31 * result + (dob?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Shared by the parsing and formatting calls below for dates, person sizes, sensor values,
     * power and speed.
     */
    val formatter = FormatterIso()

    /**
     * Takes person data from the first record only; later records are not compared here. An empty
     * list gives null.
     */
    fun getPerson(list: List<CsvData>): PersonEntity? {
        val first = list.firstOrNull() ?: return null
        // the name is stored as "<surname> <firstname>"
        val i = first.name.indexOf(' ')
        // The text before the first space is the surname and the rest is the first name. A name
        // without a space is the surname alone.
        val surname = if (i < 0) first.name else first.name.substring(0, i)
        // Trimming drops extra spaces after the first one, so "Doe  Jane" gives surname "Doe" and
        // firstname "Jane".
        val firstname = if (i < 0) "" else first.name.substring(i + 1).trim()
        return PersonEntity(
            firstname = firstname,
            surname = surname,
            dob = first.dateOfBirth,
            weight = first.weight,
            height = first.height
        )
    }

    /**
     * Builds one chart from records already known to share one diagnostic. The diagnostic type and
     * the load curve come from the first record, and each record adds at most one sensor line. An
     * empty list gives null.
     */
    fun getChart(list: List<CsvData>, personID: String): ChartData? {
        val first = list.firstOrNull() ?: return null
        // loadType was set by readBody from the first recognized load unit: watts give an
        // ergometer, speeds give a treadmill, and a file without either stays UNDEFINED.
        val diagnosticType = when (first.loadType) {
            SensorType.BikePower.value -> DiagnosticType.ERGOMETER
            SensorType.TreadmillSpeedControl.value -> DiagnosticType.TREADMILL
            else -> DiagnosticType.UNDEFINED
        }
        val diagnosticEntity = DiagnosticEntity(
            personid = personID,
            type = diagnosticType.value,
            creation = first.creation
        )
        val curveEntityLoad = CurveEntity(
            diagnosticid = "",
            kind = SensorKind.BLUETOOTHLE.value,
            type = first.loadType ?: 0,
            isload = true,
            color = 0xFF6A00,
            title = "",
            sensor = ""
        )
        // No load curve is kept for an UNDEFINED type, even if the first record collected
        // zero-value points from "ba" rows.
        val loadData = if (diagnosticType == DiagnosticType.UNDEFINED) null
        else LoadData(curve = curveEntityLoad, values = first.loadData)

        val lineData = mutableListOf<LineData>()
        // Colors already given to earlier sensor lines. getColor draws until it finds one not in
        // this list, so each sensor line gets its own color.
        val usedColors = mutableListOf<Int>()
        for (entry in list) {
            // Records whose values were all dropped by readBody (zero, unparsed or before the
            // start) add no line.
            if (entry.sensorData.isNotEmpty()) {
                val curveEntity = CurveEntity(
                    diagnosticid = "",
                    kind = SensorKind.BLUETOOTHLE.value,
                    type = entry.sensorType,
                    isload = false,
                    color = getColor(entry, usedColors),
                    title = getTitle(entry),
                    sensor = entry.sensorId ?: ""
                )
                lineData.add(LineData(curve = curveEntity, values = entry.sensorData))
                usedColors.add(curveEntity.color)
            }
        }
        return ChartData(diagnostic = diagnosticEntity, load = loadData, lines = lineData)
    }

    // sensor titles mark the side in German ("links" = left, "rechts" = right) or with a single "L"
    fun isLeft(title: String?): Boolean {
        // Checks run in this order, so a German side word wins over a bare capital L: "Moxy rechts
        // L" gives false, while "SmO2 L" gives true.
        if (title == null) return false
        if (title.contains("links")) return true
        if (title.contains("Links")) return true
        if (title.contains("rechts")) return false
        if (title.contains("Rechts")) return false
        if (title.contains("L")) return true
        return false
    }

    // each channel is 0, 127 or 255; the blue range excludes pure black and pure white
    fun randomColor(): Color {
        // Each channel comes from three levels, giving 27 combinations before blue is restricted.
        val r = when (Random.nextInt(0, 3)) {
            0 -> 0
            1 -> 127
            else -> 255
        }
        val g = when (Random.nextInt(0, 3)) {
            0 -> 0
            1 -> 127
            else -> 255
        }
        // The upper bound of nextInt is exclusive. With red and green both 0, blue is drawn from
        // 1..2 (127 or 255). With both 255, blue comes from 0..1. Otherwise it comes from 0..2.
        // That leaves 25 possible colors.
        val f = if (r == 0 && g == 0) 1 else 0
        val t = if (r == 255 && g == 255) 2 else 3
        val b = when (Random.nextInt(f, t)) {
            0 -> 0
            1 -> 127
            else -> 255
        }
        return Color(r, g, b)
    }

    /**
     * Prefers a non-empty device label. Otherwise it uses a fixed name by sensor type, or an empty
     * string for other types.
     */
    fun getTitle(data: CsvData): String {
        if (data.sensorTitle != null && data.sensorTitle.isNotEmpty()) return data.sensorTitle
        return when (data.sensorType) {
            SensorType.TreadmillSpeedControl.value -> "Speed"
            SensorType.BikePower.value -> "Power"
            SensorType.MuscleOxygen.value -> "Moxy"
            SensorType.HeartRate.value -> "Puls"
            else -> ""
        }
    }

    fun getColor(data: CsvData, usedColors: List<Int>): Int {
        // Defaults: a left muscle-oxygen sensor gets blue, any other muscle-oxygen sensor (0, 127,
        // 0), heart rate red, and every other type (0, 127, 127).
        var color = if (data.sensorType == SensorType.MuscleOxygen.value) {
            if (isLeft(data.sensorTitle)) Color.Blue.toArgb() else Color(0, 127, 0).toArgb()
        } else {
            if (data.sensorType == SensorType.HeartRate.value) Color.Red.toArgb() else Color(0, 127, 127).toArgb()
        }
        // When the default is taken, random colors are drawn until one is free. For example, a
        // second right-side muscle-oxygen sensor cannot keep (0, 127, 0) once the first one used
        // it.
        while (usedColors.contains(color)) {
            color = randomColor().toArgb()
        }
        return color
    }

    /**
     * Parses each file whose name ends in .csv, in any letter case, and groups the records by key.
     * A file that fails to read or parse is logged by name and skipped, so one broken file does
     * not stop the rest.
     */
    suspend fun importFromDirectory(directory: PlatformFile, logger: Logger): Map<PersonAndCreation,
            MutableList<CsvData>> {
        val groups = mutableMapOf<PersonAndCreation, MutableList<CsvData>>()
        for (file in directory.list()) {
            if (file.name.lowercase().endsWith(".csv")) {
                try {
                    val csv = importCSV(file.readString())
                    val key = PersonAndCreation(person = csv.name, dob = csv.dateOfBirth, creation = csv.creation)
                    // Fetches the existing group or creates one and stores it once, so records
                    // with an equal key share one list.
                    val group = groups.get(key) ?: mutableListOf()
                    if (!groups.containsKey(key)) groups[key] = group
                    group.add(csv)
                } catch (exception: Exception) {
                    logger.logException(file.name, exception)
                }
            }
        }
        return groups
    }

    /**
     * Stops at the first file that does not match the first record by throwing an MfdException.
     * Parse errors propagate too, and an empty file list gives an empty result.
     */
    suspend fun importDiagnostic(files: List<PlatformFile>): List<CsvData> {
        val list = mutableListOf<CsvData>()
        for (file in files) {
            val csv = importCSV(file.readString())
            val first = list.firstOrNull()
            if (first != null) {
                // Person differences are checked before start time, so the message shows name and
                // date of birth when both differ. The arguments are the file name, the first
                // record's value, then the new one.
                if (first.name != csv.name || first.dateOfBirth != csv.dateOfBirth) {
                    val firstDate = first.name + " " + formatter.formatDate(first.dateOfBirth)
                    val csvDate = csv.name + " " + formatter.formatDate(csv.dateOfBirth)
                    throw MfdException(
                        "error on import of ${file.name}",
                        Message(
                            Res.string.error_different_diagnostics,
                            arrayOf<Any>(file.name, firstDate, csvDate),
                            true
                        )
                    )
                } else if (first.creation != csv.creation) {
                    val firstDate = formatter.formatDateTime(first.creation)
                    val csvDate = formatter.formatDateTime(csv.creation)
                    throw MfdException(
                        "error on import of ${file.name}",
                        Message(
                            Res.string.error_different_diagnostics,
                            arrayOf<Any>(file.name, firstDate, csvDate),
                            true
                        )
                    )
                }
            }
            list.add(csv)
        }
        return list
    }

    // the header ends with the column line starting with "mm-dd"; all following lines are data
    fun importCSV(data: String): CsvData {
        // One CsvData is kept throughout: header lines replace it with the copy readHeader
        // returns, while body rows add points to its lists in place.
        var header = true
        var csvData = CsvData()
        var lines = data.lines()
        for (line in lines) {
            if (header) {
                csvData = readHeader(line.trim(), csvData)
                // The "mm-dd" row still passes through readHeader first, which reads the sensor
                // type from its column names, and only then does the header end.
                if (line.startsWith("mm-dd")) header = false
            } else readBody(line, csvData)
        }
        return csvData
    }

    /**
     * Parses text in the form year-month-day/hour:minute:second, as built from the Start Time
     * value and by readBody, and returns epoch seconds. Text that does not match makes
     * LocalDateTime.parse throw.
     */
    fun parseDateTime(dateTime: String): Long {
        val pattern = "yyyy-MM-dd/HH:mm:ss"
        val format = LocalDateTime.Format { byUnicodePattern(pattern) }
        val date = LocalDateTime.parse(dateTime, format)
        // The time counts as local in the device's current time zone. Start time and rows are read
        // the same way, so their difference in readBody stays in seconds.
        val inst = date.toInstant(TimeZone.currentSystemDefault())
        return inst.epochSeconds
    }

    // splits on ',' or ';' outside of double quotes
    fun splitTokens(str: String): List<String> {
        var list = mutableListOf<String>()
        // Each double quote toggles quoted mode, so separators inside quotes stay in the token.
        // For example, a,"b;c",d splits into a, b;c and d.
        var inQuotes = false
        var lastPos = 0
        for (pos in 0..<str.length) {
            when (str[pos]) {
                '\"' -> inQuotes = !inQuotes
                ',', ';' -> if (!inQuotes) {
                    val token = str.substring(lastPos, pos)
                    list.add(cleanToken(token))
                    lastPos = pos + 1
                }
            }
        }
        // The text after the last separator is always added. An empty line gives one empty token,
        // and a trailing separator gives an empty last token.
        val last = str.substring(lastPos)
        list.add(cleanToken(last))
        return list
    }

    fun cleanToken(token: String): String {
        var str = token.trim()
        // Every space is dropped, not just the outer ones, so "150 W" becomes "150W" and readBody
        // can match the unit suffix.
        str = str.replace(" ", "")
        if (str.startsWith('\"') && str.endsWith('\"')) {
            str = str.substring(1, str.length - 1).trim()
        }
        return str
    }

    /**
     * Token 0 is month-day, token 1 the time of day, token 2 the sensor value, and the last token
     * the load with its unit.
     */
    fun readBody(line: String, header: CsvData) {
        val list = splitTokens(line)
        // Rows with fewer than four tokens, such as blank lines, are ignored.
        if (list.size < 4) return
        // The year comes from the header's Start Time, since rows carry only month and day.
        val t = parseDateTime("${header.year}-${list[0]}/${list[1]}")
        // time since start in tenths of a second
        val timeStamp = (t - header.creation) * 10
        val data = formatter.parseSensorValue(header.sensorType, list[2])
        // Example: a start of 10:00:00 and a row at 10:00:05 give 5 seconds, so time 50. Rows
        // before the start, unparsed values and values of 0 or below are dropped.
        if (timeStamp >= 0 && data != null && data > 0) header.sensorData.add(
            PointEntity(
                curveid = 0L,
                time = timeStamp.toInt(),
                value = data
            )
        )
        val load = list[list.size - 1].lowercase()
        if (load.isNotEmpty()) {
            // A load starting with "ba" records a point with value 0 and does not set the load
            // type.
            if (load.startsWith("ba")) {
                if (timeStamp >= 0) header.loadData.add(PointEntity(curveid = 0L, time = timeStamp.toInt(), value = 0))
            } else if (load.endsWith("watt")) {
                if (header.loadType == null) header.loadType = SensorType.BikePower.value
                if (header.loadType == SensorType.BikePower.value) {
                    // Cutting the suffix leaves the number, so "150watt" hands "150" to
                    // parsePower. Only results above 0 are kept.
                    val str = load.substring(0, load.length - 4)
                    val p = formatter.parsePower(str)
                    if (timeStamp >= 0 && p != null && p > 0) header.loadData.add(PointEntity(curveid = 0L, time = timeStamp.toInt(), value = p))
                }
            } else if (load.endsWith("w")) {
                if (header.loadType == null) header.loadType = SensorType.BikePower.value
                if (header.loadType == SensorType.BikePower.value) {
                    val str = load.substring(0, load.length - 1)
                    val p = formatter.parsePower(str)
                    if (timeStamp >= 0 && p != null && p > 0) header.loadData.add(PointEntity(curveid = 0L, time = timeStamp.toInt(), value = p))
                }
            } else if (load.endsWith("km/h")) {
                if (header.loadType == null) header.loadType = SensorType.TreadmillSpeedControl.value
                if (header.loadType == SensorType.TreadmillSpeedControl.value) {
                    val str = load.substring(0, load.length - 4)
                    val s = formatter.parseSpeed(str)
                    if (timeStamp >= 0 && s != null && s > 0) header.loadData.add(PointEntity(curveid = 0L, time = timeStamp.toInt(), value = s))
                }
            } else if (load.endsWith("kmh")) {
                if (header.loadType == null) header.loadType = SensorType.TreadmillSpeedControl.value
                if (header.loadType == SensorType.TreadmillSpeedControl.value) {
                    val str = load.substring(0, load.length - 3)
                    val s = formatter.parseSpeed(str)
                    if (timeStamp >= 0 && s != null && s > 0) header.loadData.add(PointEntity(curveid = 0L, time = timeStamp.toInt(), value = s))
                }
            } else if (load.endsWith("km")) {
                if (header.loadType == null) header.loadType = SensorType.TreadmillSpeedControl.value
                if (header.loadType == SensorType.TreadmillSpeedControl.value) {
                    val str = load.substring(0, load.length - 2)
                    val s = formatter.parseSpeed(str)
                    if (timeStamp >= 0 && s != null && s > 0) header.loadData.add(PointEntity(curveid = 0L, time = timeStamp.toInt(), value = s))
                }
            }
        }
    }

    /**
     * Reads one key,value header line. It returns a changed copy, or the record unchanged for
     * unknown keys and lines without a key.
     */
    fun readHeader(line: String, data: CsvData): CsvData {
        var l = line
        if (l.startsWith('\"') && l.endsWith('\"')) {
            l = l.substring(1, l.length - 1)
        }
        // Only the first comma splits, so the value may contain more commas. A line starting with
        // a comma has no key and is ignored.
        val pos = l.indexOf(',')
        if (pos > 0) {
            val ident = l.substring(0, pos)
            val str = l.substring(pos + 1)
            // Start Time also stores its first four characters as the year that readBody puts
            // before each row's month-day.
            when (ident) {
                "Name" -> return data.copy(name = str)
                "Date of Birth" -> return data.copy(dateOfBirth = formatter.parseDate(str))
                "Start Time" -> return data.copy(year = str.substring(0, 4), creation = parseDateTime(str))
                "Height" -> return data.copy(height = formatter.parsePersonHeight(str))
                "Weight" -> return data.copy(weight = formatter.parsePersonWeight(str))
                "Sensor ID" -> return data.copy(sensorId = str)
                "Device Label" -> return data.copy(sensorTitle = str)
                "mm-dd" -> {
                    // The column row sets the sensor type only when its names contain SmO2 or
                    // HeartRate. Otherwise the type keeps its earlier value.
                    if (str.contains("SmO2")) return data.copy(sensorType = SensorType.MuscleOxygen.value)
                    if (str.contains("HeartRate")) return data.copy(sensorType = SensorType.HeartRate.value)
                }
            }
        }
        return data
    }
}
