/*
 * Turns measurement values, durations, timestamps and integer type codes into display text, and
 * parses user input back into the integer units stored elsewhere. Localized strings are fetched in
 * two ways. The @Composable getters call stringResource during composition. The getCached* getters
 * read a map that must first be filled, either by InitCache inside composition or by the suspend
 * initFormatter, and they return an empty string for any resource not yet stored. Sensor type
 * codes are routed by when-blocks to per-quantity formatters, parsers and unit resources, most of
 * them open, so a subclass can swap units or formats and have its own resources cached through
 * getStringResourceToCache. Durations are counted in tenths of a second, muscle oxygen in tenths
 * of a percent and lactate in thousandths of the displayed amount.
 */
package com.nordalio.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.intl.Locale
import com.nordalio.getPlatform
import com.nordalio.data.DiagnosticType
import com.nordalio.data.GenderType
import com.nordalio.data.LoadData
import com.nordalio.data.SensorConstants
import com.nordalio.data.SensorType.BikePower
import com.nordalio.data.SensorType.GeneralPower
import com.nordalio.data.SensorType.HeartRate
import com.nordalio.data.SensorType.Lactate
import com.nordalio.data.SensorType.MuscleOxygen
import com.nordalio.data.SensorType.TreadmillSpeedControl
import com.nordalio.data.SensorType.Unknown
import com.nordalio.data.ThresholdType
import com.nordalio.data.ZoneType
import com.nordalio.database.PersonEntity
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.basic_endurance1_shortcut
import nordalio.composeapp.generated.resources.basic_endurance2_shortcut
import nordalio.composeapp.generated.resources.basic_endurance_shortcut
import nordalio.composeapp.generated.resources.bike_power
import nordalio.composeapp.generated.resources.centimeter_shortcut
import nordalio.composeapp.generated.resources.crosstrainer
import nordalio.composeapp.generated.resources.development_range_shortcut
import nordalio.composeapp.generated.resources.ergometer
import nordalio.composeapp.generated.resources.gender_female
import nordalio.composeapp.generated.resources.gender_male
import nordalio.composeapp.generated.resources.general_power
import nordalio.composeapp.generated.resources.heart_rate
import nordalio.composeapp.generated.resources.heart_rate_short
import nordalio.composeapp.generated.resources.increment_text
import nordalio.composeapp.generated.resources.individual_anaerobic_begin_shortcut
import nordalio.composeapp.generated.resources.individual_anaerobic_end_shortcut
import nordalio.composeapp.generated.resources.individual_anaerobic_threshold_shortcut
import nordalio.composeapp.generated.resources.interval_text
import nordalio.composeapp.generated.resources.kilogramm_shortcut
import nordalio.composeapp.generated.resources.lactate
import nordalio.composeapp.generated.resources.lactate_short
import nordalio.composeapp.generated.resources.load_collapse_shortcut
import nordalio.composeapp.generated.resources.load_pause_shortcut
import nordalio.composeapp.generated.resources.maximum_load_shortcut
import nordalio.composeapp.generated.resources.minimum_load_shortcut
import nordalio.composeapp.generated.resources.muscle_oxygen
import nordalio.composeapp.generated.resources.muscle_oxygen_short
import nordalio.composeapp.generated.resources.pause_text
import nordalio.composeapp.generated.resources.person_height
import nordalio.composeapp.generated.resources.person_weight
import nordalio.composeapp.generated.resources.regenerative_range_shortcut
import nordalio.composeapp.generated.resources.rowing
import nordalio.composeapp.generated.resources.speed
import nordalio.composeapp.generated.resources.treadmill
import nordalio.composeapp.generated.resources.unit_beats_per_minute
import nordalio.composeapp.generated.resources.unit_hour
import nordalio.composeapp.generated.resources.unit_km_h
import nordalio.composeapp.generated.resources.unit_long_beats_per_minute
import nordalio.composeapp.generated.resources.unit_long_km_h
import nordalio.composeapp.generated.resources.unit_long_mmoll
import nordalio.composeapp.generated.resources.unit_long_smo2_percent
import nordalio.composeapp.generated.resources.unit_long_watt
import nordalio.composeapp.generated.resources.unit_minute
import nordalio.composeapp.generated.resources.unit_mmoll
import nordalio.composeapp.generated.resources.unit_percent
import nordalio.composeapp.generated.resources.unit_second
import nordalio.composeapp.generated.resources.unit_unknown
import nordalio.composeapp.generated.resources.unit_watt
import nordalio.composeapp.generated.resources.unknown

open class Formatter {
    /**
     * Maps each resource to its resolved text; filled by InitCache or initFormatter and read
     * through getCachedString. Entries are only ever overwritten, never removed, so filling again
     * with another locale replaces the texts of the listed resources.
     */
    val cache = mutableMapOf<StringResource, String>()
    /**
     * Starts as the locale that is current when the object is built and changes only when
     * initFormatter receives a non-null locale; no method of this class reads it.
     */
    var locale: Locale = Locale.current

    /**
     * Fills the cache from inside composition, resolving each resource from
     * getStringResourceToCache with stringResource in the composition's current locale.
     */
    @Composable
    open fun InitCache() {
        getStringResourceToCache().forEach {
            SetCache(it)
        }
    }

    @Composable
    fun SetCache(res: StringResource) {
        // Must run in composition because stringResource is composable; the stored text then stays
        // as it is until the cache is filled again, so a later locale change is not reflected in
        // cached getters by itself.
        cache[res] = stringResource(res)
    }

    /**
     * Suspend counterpart of InitCache: resolves each listed resource with getString against one
     * resource environment, so the getCached* methods work without composition. Passing null uses
     * the system environment as it is and leaves the locale field untouched.
     */
    open suspend fun initFormatter(localeToSet: Locale?) {
        if (localeToSet != null) locale = localeToSet

        val platform = getPlatform()
        // With a locale given, the environment built before let is discarded and a fresh one is
        // read while the platform locale is switched to localeToSet, so the strings come out in
        // that language.
        val environment = getSystemResourceEnvironment().let {
            if (localeToSet != null) {
                // Captures the locale in effect before the switch; this local shadows the class
                // field of the same name.
                val locale = Locale.current
                try {
                    platform.setLocale(localeToSet)
                    getSystemResourceEnvironment()
                } finally {
                    // The finally block restores the captured locale even when reading the
                    // environment throws, so the rest of the app is not left running in
                    // localeToSet.
                    platform.setLocale(locale)
                }
            }
            else it
        }
        // forEach yields Unit, so this return only ends the function; resources are fetched one
        // after another, all with the same environment.
        return getStringResourceToCache().forEach {
            cache[it] = getString(environment, it)
        }
    }

    /**
     * Lists the resources that both fill paths resolve. Unit resources are taken through the open
     * properties and methods, so a subclass that overrides, for example, speedUnitResource gets
     * its own unit cached; a subclass needing extra resources overrides this list. Resources left
     * out, such as minimum_load_shortcut, maximum_load_shortcut or unknown, read back as empty
     * strings from getCachedString.
     */
    open fun getStringResourceToCache() : List<StringResource> {
        return listOf(
            personHeightUnitResource,
            personWeightUnitResource,
            Res.string.gender_male,
            Res.string.gender_female,
            speedUnitResource,
            speedUnitResource,
            paceUnitResource,
            getPowerUnitResource(),
            getHeartRateUnitResource(),
            getMuscleOxygenUnitResource(),
            getSensorValueLongUnitResource(TreadmillSpeedControl.value),
            getSensorValueLongUnitResource(BikePower.value),
            getSensorValueLongUnitResource(GeneralPower.value),
            getSensorValueLongUnitResource(HeartRate.value),
            getSensorValueLongUnitResource(MuscleOxygen.value),
            getSensorValueLongUnitResource(Lactate.value),
            Res.string.speed,
            Res.string.bike_power,
            Res.string.general_power,
            Res.string.heart_rate,
            Res.string.muscle_oxygen,
            Res.string.lactate,
            Res.string.heart_rate_short,
            Res.string.muscle_oxygen_short,
            Res.string.lactate_short,
            Res.string.ergometer,
            Res.string.treadmill,
            Res.string.rowing,
            Res.string.crosstrainer,
            Res.string.unit_hour,
            Res.string.unit_minute,
            Res.string.unit_mmoll,
            Res.string.unit_second,
            Res.string.interval_text,
            Res.string.pause_text,
            Res.string.increment_text,
            Res.string.load_collapse_shortcut,
            Res.string.load_pause_shortcut,
            Res.string.regenerative_range_shortcut,
            Res.string.basic_endurance1_shortcut,
            Res.string.basic_endurance2_shortcut,
            Res.string.individual_anaerobic_begin_shortcut,
            Res.string.individual_anaerobic_threshold_shortcut,
            Res.string.individual_anaerobic_end_shortcut,
            Res.string.development_range_shortcut
        )
    }

    fun getCachedString(res: StringResource) : String {
        // A missing entry yields an empty string rather than null or an exception, so a cache that
        // was never filled still returns text, only without its localized parts.
        return cache[res] ?: ""
    }

    // A '?' in the cached string is a placeholder for the text; otherwise the string is appended
    fun addCachedString(text: String, res: StringResource, delim: String = " ") : String {
        // Example with text 200: a cached '? W' gives '200 W'; a cached 'W' gives '200 W' through
        // the delimiter; an empty or missing entry gives '200 ' with a trailing delimiter. Every
        // '?' in the cached string is replaced, not only the first.
        val s = getCachedString(res)
        return if (s.indexOf('?') >= 0) s.replace("?", text) else text + delim + s
    }

    fun formatDate(date: LocalDate?) : String {
        // A null date gives an empty string; the date pattern itself comes from LocaleHelper.
        if (date == null) return ""
        return LocaleHelper.formatDate(date)
    }

    fun formatDate(tsSec: Long) : String {
        // Zero counts as no timestamp, so the epoch instant itself is never shown; other values
        // are seconds since the epoch, converted in the system time zone.
        if (tsSec == 0L) return ""
        return LocaleHelper.formatDate(getLocalDateTime(tsSec).date)
    }

    fun parseDate(text: String) : LocalDate {
        return LocaleHelper.parseDate(text)
    }

    fun formatDateFromMs(tsMs: Long) : String {
        // Same as the seconds variant but takes milliseconds; 0 again means no value.
        if (tsMs == 0L) return ""
        return LocaleHelper.formatDate(getLocalDateTimeFromMs(tsMs).date)
    }

    fun formatDateTime(tsSec: Long) : String {
        // The zero check is shared by every timestamp formatter below; they differ only in which
        // LocaleHelper pattern they apply.
        if (tsSec == 0L) return ""
        return LocaleHelper.formatDateTime(getLocalDateTime(tsSec))
    }

    fun formatDateTimeForLog(tsSec: Long) : String {
        if (tsSec == 0L) return ""
        return LocaleHelper.formatDateTimeForLog(getLocalDateTime(tsSec))
    }
    fun formatDateTimeForFilename(tsSec: Long) : String {
        if (tsSec == 0L) return ""
        return LocaleHelper.formatDateTimeForFilename(getLocalDateTime(tsSec))
    }

    fun formatTime(tsSec: Long) : String {
        if (tsSec == 0L) return ""
        return LocaleHelper.formatTime(getLocalDateTime(tsSec))
    }


    fun formatDateTimeFromMs(tsMs: Long) : String {
        if (tsMs == 0L) return ""
            return LocaleHelper.formatDateTime(getLocalDateTimeFromMs(tsMs))
    }

    fun getCachedIncrementText(loadtype: Int, stepload: Int, interval: Int, pause: Int) : String {
        // The step load is formatted with the unit of loadtype and wrapped by the cached
        // increment_text, then the interval part follows after a space. Example with a power type,
        // stepload 25, interval 1800 and pause 0: '25' plus the watt unit goes into
        // increment_text, and getCachedIntervalText adds '3' wrapped by interval_text.
        val l = getCachedSensorValueText(loadtype, stepload, false)
        val ltext = addCachedString(l, Res.string.increment_text)
        return "$ltext " + getCachedIntervalText(interval, pause)
    }

    fun getCachedIntervalText(interval: Int, pause: Int) : String {
        // interval is in tenths of a second. Whole minutes print as a bare number, so 3000 gives
        // '5'; otherwise formatDuration in minute mode gives m:ss, so 3300 gives '5:30'.
        val i = if (interval % 600 == 0) (interval / 600).toString() else formatDuration(interval, 600)
        val itext = addCachedString(i, Res.string.interval_text)
        return if (pause > 0) {
            // pause is also in tenths of a second but is shown as whole seconds by integer
            // division, so 305 gives '30'; the pause part is added in parentheses only when pause
            // is positive.
            val ptext = addCachedString((pause / 10).toString(), Res.string.pause_text)
            "$itext ($ptext)"
        }
        else itext
    }


    // time is given in tenths of a second
    fun formatDuration(time: Int, durationUnit: Int) : String{
        // Negative input yields an empty string. durationUnit sets the widest field: 36000 always
        // shows h:mm:ss and 600 at least m:ss, while any other unit drops leading zero fields.
        // Example: 45050 gives h=1, m=15, s=5, so '1:15:05'; 50 with unit 10 gives '5'. Tenths
        // below a whole second are dropped.
        if (time < 0) return ""
        val h = time /  36000
        var rest = time % 36000
        val m = rest / 600
        rest %= 600
        val s = rest / 10

        return if (h > 0 || durationUnit == 36000)
            "$h:"+get2Digits(m)+":"+get2Digits(s)
        else if (m > 0 || durationUnit == 600)
            "$m:"+get2Digits(s)
        else s.toString()
    }

    fun formatSeconds(timeSec: Int, forceSeconds: Boolean) : String{
        // Converts plain seconds to m:ss; negative input gives an empty string. With forceSeconds
        // false a whole minute drops the seconds, so 120 gives '2', while 125 gives '2:05'.
        // Minutes are not split into hours, so 3700 gives '61:40'.
        if (timeSec < 0) return ""
        val m = (timeSec / 60)
        val s = (timeSec % 60)

        return if (!forceSeconds && s <= 0) m.toString() else "$m:"+get2Digits(s)
    }

    @Composable
    fun getDurationUnitText(unit : Int) : String {
        return stringResource(getDurationUnitResource(unit))
    }

    fun getCachedDurationUnitText(unit : Int) : String {
        return getCachedString(getDurationUnitResource(unit))
    }

    /**
     * 600 and 36000 are the counts of tenths of a second in a minute and in an hour, matching
     * formatDuration; any other value is treated as seconds.
     */
    fun getDurationUnitResource(unit : Int): StringResource {
        return when (unit) {
            600 -> Res.string.unit_minute
            36000 -> Res.string.unit_hour
            else -> Res.string.unit_second
        }
    }

    @Composable
    open fun getDurationText(time: Int, durationUnit: Int): String {
        // Joins the number and the unit resolved in composition with a space, so time 3300 with
        // unit 600 gives '5:30' followed by the minute text.
        return formatDuration(time, durationUnit) + " " + getDurationUnitText(durationUnit)
    }

    open fun getCachedDurationText(time: Int, durationUnit: Int): String {
        // Unlike the composable variant, a '?' in the cached unit text places the number. If the
        // minute text were cached as '? min', time 3300 with unit 600 would give '5:30 min'.
        return addCachedString(formatDuration(time, durationUnit), getDurationUnitResource(durationUnit))
    }

    protected fun get2Digits(num: Int) :String{
        // Pads to two digits only for 0 through 9; formatDuration and formatSeconds pass minutes
        // or seconds that are always below 60.
        return if (num > 9) num.toString() else "0$num"
    }

    fun parseDuration(text: String): Int {
        try {
            // Accepts ':', '.' or '-' as separators and returns tenths of a second. One field is
            // minutes, two fields are minutes and seconds, and three fields are hours, minutes and
            // seconds. So '5:30' gives 5*600 + 30*10 = 3300, and '1-00-00' gives 36000. More
            // fields give 0. A field that is not a number counts as 0 through parseInt, so '5:xx'
            // gives 3000, and empty text gives 0.
            val seq = text.split(":", ".", "-")
            return when (seq.size) {
                1 -> parseInt(seq[0]) * 600
                2 -> parseInt(seq[0]) * 600 + parseInt(seq[1]) * 10
                3 -> parseInt(seq[0]) * 36000 + parseInt(seq[1]) * 600 + parseInt(seq[2]) * 10
                else -> 0
            }
        } catch (e: Exception) {
            return 0
        }
    }

    fun parseSeconds(text: String): Int {
        try {
            // Same field rules as parseDuration, but the result is in plain seconds: '2:05' gives
            // 125 and '1:00:00' gives 3600. A single field is minutes, so '3' gives 180.
            val seq = text.split(":", ".", "-")
            return when (seq.size) {
                1 -> parseInt(seq[0]) * 60
                2 -> parseInt(seq[0]) * 60 + parseInt(seq[1])
                3 -> parseInt(seq[0]) * 3600 + parseInt(seq[1]) * 60 + parseInt(seq[2])
                else -> 0
            }
        } catch (e: Exception) {
            return 0
        }
    }

    fun parseInt(text: String): Int {
        // Any text that toInt rejects, including empty text, surrounding spaces or a decimal part,
        // yields 0 instead of an exception.
        try {
            return text.toInt()
        } catch (e: Exception) { return 0 }
    }

    fun parseLoadEditValue(type: Int, text: String) : Int {
        // Empty text yields -1, and the placeholder '--' yields 0, the reverse of formatLoadValue,
        // which prints '--' for values at or below 0. Only the two power types and treadmill speed
        // are parsed; every other type yields -1.
        if (text.isEmpty()) return -1
        if (text == "--") return 0
        return when (type) {
            BikePower.value -> parseInt(text)
            GeneralPower.value -> parseInt(text)
            TreadmillSpeedControl.value -> parseSpeed(text) ?: 0
            else -> -1
        }
    }

    fun getLocalDateTime(tsSec: Long): LocalDateTime {
        // Uses the device's current default time zone, so the same timestamp can give different
        // dates and times on devices in different zones.
        return Instant.fromEpochSeconds(tsSec).toLocalDateTime(TimeZone.currentSystemDefault())
    }

    fun getLocalDateTimeFromMs(tsMs: Long): LocalDateTime {
        return Instant.fromEpochMilliseconds(tsMs).toLocalDateTime(TimeZone.currentSystemDefault())
    }

    fun parseFloat(text: String): Float {
        try {
            // Commas are turned into dots so either decimal separator works: '2,5' gives 2.5. Text
            // that still fails to parse gives 0.
            return text.replace(',', '.').toFloat()
        } catch (e: Exception) {
            return 0f
        }
    }

    open val personHeightFieldTitleResource: StringResource get() {
        return Res.string.person_height
    }

    @Composable
    open fun getPersonHeightText(height: Int?) : String {
        // Null height gives an empty string; otherwise the overridable formatPersonHeight output
        // and the height unit are joined with a space.
        if (height == null) return ""
        return formatPersonHeight(height) + " " + stringResource(personHeightUnitResource)
    }

    @Composable
    open fun getPersonHeightUnit(): String {
        return stringResource(personHeightUnitResource)
    }

    fun formatPersonName(person: PersonEntity?) : String {
        if (person == null) return ""
        // Joins first name and surname with one space and no trimming, so an empty part leaves a
        // leading or trailing space; a null person gives an empty string.
        return person.firstname + " " + person.surname
    }

    open val personHeightUnitResource get() = Res.string.centimeter_shortcut
    open fun getCachedPersonHeightText(height: Int?) =
        addCachedString(formatPersonHeight(height), personHeightUnitResource)
    open fun getCachedPersonHeightUnit() = getCachedString(personHeightUnitResource)
    open fun formatPersonHeight(height: Int?) = height?.toString() ?: ""
    /**
     * Empty text means no height. Other text goes through toInt, which throws
     * NumberFormatException on non-numeric input instead of returning 0 as parseInt does.
     */
    open fun parsePersonHeight(text: String) = if (text.isEmpty()) null else text.toInt()

    @Composable
    fun getPersonWeightText(weight: Int?) : String {
        if (weight == null) return ""
        return formatPersonWeight(weight) + " " + getPersonWeightUnit()
    }

    @Composable
    fun getPersonWeightUnit(): String {
        return stringResource(personWeightUnitResource)
    }

    open fun getCachedPersonWeightText(weight: Int?) =
        addCachedString(formatPersonWeight(weight), personWeightUnitResource)
    open fun getCachedPersonWeightUnit() = getCachedString(personWeightUnitResource)
    open val personWeightFieldTitleResource get() = Res.string.person_weight
    open val personWeightUnitResource get() = Res.string.kilogramm_shortcut

    open fun formatPersonWeight(weight: Int?) = weight?.toString() ?: ""
    /**
     * Same rules as parsePersonHeight: empty text means no weight, and other text goes straight to
     * toInt.
     */
    open fun parsePersonWeight(text: String) = if (text.isEmpty()) null else text.toInt()

    @Composable
    fun getSensorValueText(type: Int, value: Int, forceFraction: Boolean) : String {
        // Zero is shown as '-' before any dispatch, so no unit follows it; unknown type codes give
        // an empty string. Muscle oxygen and lactate honour forceFraction here, while the cached
        // variant below always uses their default.
        if (value == 0) return "-"
        return when (type) {
            TreadmillSpeedControl.value -> getSpeedText(value, forceFraction)
            BikePower.value -> getPowerText(value, forceFraction)
            GeneralPower.value -> getPowerText(value, forceFraction)
            HeartRate.value -> getHeartRateText(value)
            MuscleOxygen.value -> getMuscleOxygenText(value, forceFraction)
            Lactate.value -> getLactateText(value, forceFraction)
            else -> ""
        }
    }

    @Composable
    fun getSensorValueUnit(type: Int): String {
        return when (type) {
            TreadmillSpeedControl.value -> getSpeedUnit()
            BikePower.value -> getPowerUnit()
            GeneralPower.value -> getPowerUnit()
            HeartRate.value -> getHeartRateUnit()
            MuscleOxygen.value -> getMuscleOxygenUnit()
            Lactate.value -> getLactateUnit()
            else -> ""
        }
    }

    @Composable
    fun getSensorValueLongUnit(type: Int): String {
        return stringResource(getSensorValueLongUnitResource(type))
    }

    fun getCachedSensorValueLongUnit(type: Int): String {
        return getCachedString(getSensorValueLongUnitResource(type))
    }

    /**
     * Both power types share unit_long_watt, and unknown codes fall back to unit_unknown rather
     * than an empty resource.
     */
    fun getSensorValueLongUnitResource(type: Int): StringResource {
        return when (type) {
            TreadmillSpeedControl.value -> Res.string.unit_long_km_h
            BikePower.value -> Res.string.unit_long_watt
            GeneralPower.value -> Res.string.unit_long_watt
            HeartRate.value -> Res.string.unit_long_beats_per_minute
            MuscleOxygen.value -> Res.string.unit_long_smo2_percent
            Lactate.value -> Res.string.unit_long_mmoll
            else -> Res.string.unit_unknown
        }
    }

    /**
     * Cache-based counterpart of getSensorValueText. Unlike it, zero is not turned into '-' but
     * formatted like any other value, so power 0 gives '0' plus the unit.
     */
    open fun getCachedSensorValueText(type: Int, value: Int, forceFraction: Boolean): String {
        return when (type) {
            TreadmillSpeedControl.value -> getCachedSpeedText(value, forceFraction)
            BikePower.value -> getCachedPowerText(value, forceFraction)
            GeneralPower.value -> getCachedPowerText(value, forceFraction)
            HeartRate.value -> getCachedHeartRateText(value)
            MuscleOxygen.value -> getCachedMuscleOxygenText(value)
            Lactate.value -> getCachedLactateText(value)
            else -> ""
        }
    }

    /**
     * Dispatches exactly like getCachedSensorValueText except for treadmill speed, which also
     * appends the derived pace in parentheses.
     */
    open fun getCachedSensorValueTextWithExtra(
        type: Int,
        value: Int,
        forceFraction: Boolean
    ): String {
        return when (type) {
            TreadmillSpeedControl.value -> getCachedSpeedTextWithExtra(value, forceFraction)
            BikePower.value -> getCachedPowerText(value, forceFraction)
            GeneralPower.value -> getCachedPowerText(value, forceFraction)
            HeartRate.value -> getCachedHeartRateText(value)
            MuscleOxygen.value -> getCachedMuscleOxygenText(value)
            Lactate.value -> getCachedLactateText(value)
            else -> ""
        }
    }

    open fun getCachedSensorValueUnit(type: Int): String {
        return when (type) {
            TreadmillSpeedControl.value -> getCachedSpeedUnit()
            BikePower.value -> getCachedPowerUnit()
            GeneralPower.value -> getCachedPowerUnit()
            HeartRate.value -> getCachedHeartRateUnit()
            MuscleOxygen.value -> getCachedMuscleOxygenUnit()
            Lactate.value -> getCachedLactateUnit()
            else -> ""
        }
    }

    /**
     * Unknown codes map to unit_unknown here, while getCachedSensorValueUnit above returns an
     * empty string for them.
     */
    open fun getSensorValueUnitResource(type: Int): StringResource {
        return when (type) {
            TreadmillSpeedControl.value -> speedUnitResource
            BikePower.value -> getPowerUnitResource()
            GeneralPower.value -> getPowerUnitResource()
            HeartRate.value -> getHeartRateUnitResource()
            MuscleOxygen.value -> getMuscleOxygenUnitResource()
            Lactate.value -> getLactateUnitResource()
            else -> Res.string.unit_unknown
        }
    }

    /**
     * Returns the bare number without a unit; formatLoadValue builds on it, and parseSensorValue
     * converts such text back per type.
     */
    open fun formatSensorValue(type: Int, value: Int, forceFraction: Boolean = false): String {
        return when (type) {
            TreadmillSpeedControl.value -> formatSpeed(value, forceFraction)
            BikePower.value -> formatPower(value, forceFraction)
            GeneralPower.value -> formatPower(value, forceFraction)
            HeartRate.value -> formatHeartRate(value)
            MuscleOxygen.value -> formatMuscleOxygen(value, forceFraction)
            Lactate.value -> formatLactate(value, forceFraction)
            else -> ""
        }
    }

    /**
     * Each known type returns null for empty text; an unknown type code is parsed as a plain
     * integer with toInt.
     */
    open fun parseSensorValue(type: Int, text: String): Int? {
        return when (type) {
            TreadmillSpeedControl.value -> parseSpeed(text)
            BikePower.value -> parsePower(text)
            GeneralPower.value -> parsePower(text)
            HeartRate.value -> parseHeartRate(text)
            MuscleOxygen.value -> parseMuscleOxygen(text)
            Lactate.value -> parseLactate(text)
            else -> text.toInt()
        }
    }

    @Composable
    fun getLoadValueText (load: LoadData, value: Int, forceFraction: Boolean = false) : String {
        // The collapse and pause sentinels are tested before the negative check, so they always
        // get their shortcut text. Any other negative value gives an empty string, and zero gives
        // '-' through getSensorValueText.
        return if (value == SensorConstants.LOAD_COLLAPSE) stringResource(Res.string.load_collapse_shortcut) else if (value == SensorConstants.LOAD_PAUSE) stringResource(Res.string.load_pause_shortcut) else if (value < 0) "" else getSensorValueText(load.curve.type, value, forceFraction)
    }

    fun formatLoadValue (load: LoadData, value: Int, forceFraction: Boolean = false): String {
        return formatLoadValue(load.curve.type, value, forceFraction)
    }

    fun formatLoadValue (loadType: Int, value: Int, forceFraction: Boolean = false): String {
        // Values at or below 0 print '--', which parseLoadEditValue reads back as 0.
        return if (value <= 0) "--" else formatSensorValue(loadType, value, forceFraction)
    }

    fun getSensorTypeForDiagnosticType (diagnosticType: Int): Int {
        // Rowing and cross trainer both map to GeneralPower and the ergometer to BikePower.
        // Unknown diagnostic types give Unknown.value, for which formatSensorValue returns an
        // empty string.
        return when (diagnosticType) {
            DiagnosticType.ERGOMETER.value -> BikePower.value
            DiagnosticType.TREADMILL.value -> TreadmillSpeedControl.value
            DiagnosticType.ROWING.value -> GeneralPower.value
            DiagnosticType.CROSSTRAINER.value -> GeneralPower.value
            else -> Unknown.value
        }
    }

    @Composable
    fun getLoadCollapseShortcut() : String {
        return stringResource(Res.string.load_collapse_shortcut)
    }

    open fun getCachedLoadCollapseShortcut() : String {
        return getCachedString(Res.string.load_collapse_shortcut)
    }

    @Composable
    fun getLoadPauseShortcut() : String {
        return stringResource(Res.string.load_pause_shortcut)
    }

    open fun getCachedLoadPauseShortcut() : String {
        return getCachedString(Res.string.load_pause_shortcut)
    }

    @Composable
    fun getSensorTypeName(type: Int): String {
        return stringResource(getSensorTypeNameResource(type))
    }

    open fun getCachedSensorTypeName(type: Int): String {
        return getCachedString(getSensorTypeNameResource(type))
    }

    open fun getSensorTypeNameResource(type: Int): StringResource {
        return when (type) {
            // Treadmill speed control is labelled with the plain speed resource; unknown codes
            // fall back to unit_unknown.
            TreadmillSpeedControl.value -> Res.string.speed
            BikePower.value -> Res.string.bike_power
            GeneralPower.value -> Res.string.general_power
            HeartRate.value -> Res.string.heart_rate
            MuscleOxygen.value -> Res.string.muscle_oxygen
            Lactate.value -> Res.string.lactate
            else -> Res.string.unit_unknown
        }
    }

    open fun getCachedSensorTypeShortName(type: Int): String {
        return getCachedString(getSensorTypeShortNameResource(type))
    }

    /**
     * Short names differ from the full names only for heart rate, muscle oxygen and lactate; speed
     * and both power types reuse the full name.
     */
    open fun getSensorTypeShortNameResource(type: Int): StringResource {
        return when (type) {
            TreadmillSpeedControl.value -> Res.string.speed
            BikePower.value -> Res.string.bike_power
            GeneralPower.value -> Res.string.general_power
            HeartRate.value -> Res.string.heart_rate_short
            MuscleOxygen.value -> Res.string.muscle_oxygen_short
            Lactate.value -> Res.string.lactate_short
            else -> Res.string.unit_unknown
        }
    }

    @Composable
    fun getSpeedText(value: Int, forceFraction: Boolean): String {
        return formatSpeed(value, forceFraction) + " " + getSpeedUnit()
    }

    @Composable
    fun getSpeedUnit() : String {
        return stringResource(speedUnitResource)
    }

    open fun getCachedSpeedText(value: Int, forceFraction: Boolean) =
        addCachedString(formatSpeed(value, forceFraction), speedUnitResource)

    open fun getCachedSpeedTextWithExtra(value: Int, forceFraction: Boolean): String {
        // With the base formatters and a stored value of 4, this gives '4' with the speed unit,
        // then ' (0.25 …)' using paceUnitResource, which in this class is unit_unknown.
        var text = addCachedString(formatSpeed(value, forceFraction), speedUnitResource)
        text += " (" + addCachedString(formatPace(value, forceFraction), paceUnitResource) + ")"
        return text
    }

    open fun getCachedSpeedUnit() = getCachedString(speedUnitResource)
    open val speedUnitResource get() = Res.string.unit_km_h

    /**
     * The base speed formatter prints the stored integer unchanged and ignores forceFraction, and
     * the display conversion pair below is the identity; all of them are open for subclasses with
     * other speed units.
     */
    open fun formatSpeed(value: Int, forceFraction: Boolean) = value.toString()
    open fun internalSpeedToDisplay(value: Int) = value.toFloat()
    open fun displaySpeedToInternal(value: Float) = value.toInt()
    open fun parseSpeed(text: String) = if (text.isEmpty()) null else text.toInt()

    @Composable
    fun getPaceText(value: Int, forceFraction: Boolean) : String {
        return formatPace(value, forceFraction) + " " + getPaceUnit()
    }

    @Composable
    fun getPaceUnit(): String {
        return stringResource(paceUnitResource)
    }

    open fun getCachedPaceText(value: Int, forceFraction: Boolean) =
        addCachedString(formatPace(value, forceFraction), paceUnitResource)
    open fun getCachedPaceUnit() = getCachedString(paceUnitResource)
    open val paceUnitResource get() = Res.string.unit_unknown

    open fun formatPace(value: Int, forceFraction: Boolean): String {
        // Pace is the reciprocal of the stored speed as a Float, printed with Float.toString, so 4
        // gives '0.25'; forceFraction is ignored.
        val pace = 1f / value

        return pace.toString()
    }
    open fun parsePace(text: String) = if (text.isEmpty()) null else text.toInt()

    @Composable
    fun getPowerText(value: Int, forceFraction: Boolean) : String {
        return formatPower(value, forceFraction) + " " + getPowerUnit()
    }

    @Composable
    fun getPowerUnit(): String {
        return stringResource(getPowerUnitResource())
    }

    open fun getCachedPowerText(value: Int, forceFraction: Boolean) =
        addCachedString(formatPower(value, forceFraction), getPowerUnitResource())
    open fun getCachedPowerUnit() = getCachedString(getPowerUnitResource())
    open fun getPowerUnitResource() = Res.string.unit_watt

    open fun formatPower(value: Int, forceFraction: Boolean) = value.toString()
    /**
     * Unlike the other parsers here, surrounding whitespace is trimmed before toInt.
     */
    open fun parsePower(text: String) = if (text.isEmpty()) null else text.trim().toInt()

    @Composable
    fun getHeartRateText(value: Int): String {
        return formatHeartRate(value) + " " + getHeartRateUnit()
    }

    @Composable
    fun getHeartRateUnit(): String {
        return stringResource(getHeartRateUnitResource())
    }

    open fun getCachedHeartRateText(value: Int) =
        addCachedString(formatHeartRate(value), getHeartRateUnitResource())
    open fun getCachedHeartRateUnit() = getCachedString(getHeartRateUnitResource())
    open fun getHeartRateUnitResource() = Res.string.unit_beats_per_minute

    /**
     * Heart rate is shown as the plain integer; null gives an empty string.
     */
    open fun formatHeartRate(value: Int?) = value?.toString() ?: ""
    open fun parseHeartRate(text: String) = if (text.isEmpty()) null else text.toInt()

    @Composable
    fun getMuscleOxygenText(value: Int, forceFraction: Boolean): String {
        return formatMuscleOxygen(value, forceFraction) + " " + getMuscleOxygenUnit()
    }

    @Composable
    fun getMuscleOxygenUnit(): String {
        return stringResource(getMuscleOxygenUnitResource())
    }

    open fun getCachedMuscleOxygenText(value: Int) =
        addCachedString(formatMuscleOxygen(value), getMuscleOxygenUnitResource())
    open fun getCachedMuscleOxygenUnit() = getCachedString(getMuscleOxygenUnitResource())
    open fun getMuscleOxygenUnitResource() = Res.string.unit_percent

    /**
     * Values are stored in tenths of a percent: 655 becomes 65.5 before
     * getPlatform().formatAmount, and the second argument is 1 only when forceFraction is set.
     */
    open fun formatMuscleOxygen(value: Int?, forceFraction: Boolean = false) =
        value?.let { getPlatform().formatAmount(it / 10f, if (forceFraction) 1 else 0, 1) } ?: ""
    /**
     * Reverse of formatMuscleOxygen: '65,5' parses to 65.5 and becomes 655. The Float product is
     * truncated toward zero by toInt, and unparsable non-empty text gives 0 through parseFloat.
     */
    open fun parseMuscleOxygen(text: String) =
        if (text.isEmpty()) null else (parseFloat(text) * 10f).toInt()


    @Composable
    fun getLactateText(value: Int, forceFraction: Boolean): String {
        return formatLactate(value, forceFraction) + " " + getLactateUnit()
    }

    @Composable
    fun getLactateUnit(): String {
        return stringResource(getLactateUnitResource())
    }

    open fun getCachedLactateText(value: Int) = addCachedString(formatLactate(value), getLactateUnitResource())
    open fun getCachedLactateUnit() = getCachedString(getLactateUnitResource())
    open fun getLactateUnitResource() = Res.string.unit_mmoll

    /**
     * Values are stored in thousandths: 2400 becomes 2.4 before formatting. The last argument is 2
     * here, where muscle oxygen passes 1.
     */
    open fun formatLactate(value: Int?, forceFraction: Boolean = false) =
        value?.let { getPlatform().formatAmount(it / 1000f, if (forceFraction) 1 else 0, 2) } ?: ""
    /**
     * '2,4' becomes 2400 after multiplying by 1000 and truncating with toInt; unparsable non-empty
     * text gives 0 through parseFloat.
     */
    open fun parseLactate(text: String) = if (text.isEmpty()) null else (parseFloat(text) * 1000f).toInt()

    @Composable
    fun getGenderText(gender: String?) : String {
        val r = getGenderStringResource(gender)
        return if (r == null) "" else stringResource(r)
    }

    fun getCachedGenderText(gender: String?) : String {
        val r = getGenderStringResource(gender)
        return if (r == null) "" else getCachedString(r)
    }

    fun getGenderStringResource(gender: String?) : StringResource? {
        // Compares the raw string with the GenderType values, so any other text, including null,
        // gives no resource, and both text getters then return an empty string.
        return if (gender == GenderType.Male.value) Res.string.gender_male
               else if (gender == GenderType.Female.value) Res.string.gender_female
               else null
    }

    @Composable
    fun getDiagnosticTypeText(type: Int) : String {
        val r = getDiagnosticTypeStringResource(type)
        return if (r == null) "" else stringResource(r)
    }

    fun getCachedDiagnosticTypeText(type: Int) : String {
        val r = getDiagnosticTypeStringResource(type)
        return if (r == null) "" else getCachedString(r)
    }

    fun getDiagnosticTypeStringResource(type: Int) : StringResource? {
        // Unknown diagnostic types give null, which both text getters turn into an empty string.
        return when (type) {
            DiagnosticType.ERGOMETER.value -> Res.string.ergometer
            DiagnosticType.TREADMILL.value -> Res.string.treadmill
            DiagnosticType.ROWING.value ->  Res.string.rowing
            DiagnosticType.CROSSTRAINER.value -> Res.string.crosstrainer
            else -> null
        }
    }

    open fun suggestTreadmillSpeedLoadValues(currentValue: Int): List<String> {
        // The base class offers no suggestions; the list stays empty unless a subclass overrides
        // this method.
        return emptyList()
    }

    fun getThresholdTypeShortcutStringResource(type: Int) : StringResource {
        // RegenerativeRangeEnd and IndividualAnaerobicThreshold share their resources with the
        // zone mapping below. Begin and DevelopmentEnd use the minimum and maximum load shortcuts,
        // which getStringResourceToCache does not list. Unmapped codes give unknown.
        return when (type) {
            ThresholdType.Begin.value -> Res.string.minimum_load_shortcut
            ThresholdType.RegenerativeRangeEnd.value -> Res.string.regenerative_range_shortcut
            ThresholdType.BasicEnduranceStep.value -> Res.string.basic_endurance_shortcut
            ThresholdType.IndividualAnaerobicBegin.value -> Res.string.individual_anaerobic_begin_shortcut
            ThresholdType.IndividualAnaerobicThreshold.value -> Res.string.individual_anaerobic_threshold_shortcut
            ThresholdType.IndividualAnaerobicEnd.value -> Res.string.individual_anaerobic_end_shortcut
            ThresholdType.DevelopmentEnd.value -> Res.string.maximum_load_shortcut
            else -> Res.string.unknown
        }
    }


    fun getZoneTypeShortcutStringResource(type: Int) : StringResource {
        // IndividualAnaerobicStep reuses the anaerobic threshold shortcut, and Regenerative reuses
        // the regenerative range shortcut. All five zone resources are in
        // getStringResourceToCache, so getCachedZoneName works after either fill path, while the
        // unknown fallback is not listed and reads back empty.
        return when (type) {
            ZoneType.Regenerative.value -> Res.string.regenerative_range_shortcut
            ZoneType.BasicEndurance1.value -> Res.string.basic_endurance1_shortcut
            ZoneType.BasicEndurance2.value -> Res.string.basic_endurance2_shortcut
            ZoneType.IndividualAnaerobicStep.value -> Res.string.individual_anaerobic_threshold_shortcut
            ZoneType.Development.value -> Res.string.development_range_shortcut
            else -> Res.string.unknown
        }
    }

    fun getCachedZoneName(type: Int) : String {
        return getCachedString(getZoneTypeShortcutStringResource(type))
    }
}
