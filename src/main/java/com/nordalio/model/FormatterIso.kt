/*
 * Provides metric display and parsing for values held as integers: height in millimetres shown as
 * centimetres, weight in grams shown as kilograms, and speed in millimetres per second shown as
 * kilometres per hour or as a pace in seconds per kilometre. Format methods convert through the
 * get…From… helpers before passing the value on, and parse methods call the reverse helper,
 * truncating with toInt.
 */
package com.nordalio.model

import com.nordalio.data.SensorType
import com.nordalio.platform
import kotlin.text.trim
import org.jetbrains.compose.resources.StringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.centimeter_shortcut
import nordalio.composeapp.generated.resources.kilogramm_shortcut
import nordalio.composeapp.generated.resources.person_height_cm
import nordalio.composeapp.generated.resources.person_weight_kg
import nordalio.composeapp.generated.resources.unit_km_h
import nordalio.composeapp.generated.resources.unit_minute_km

class FormatterIso: Formatter() {
    override val personHeightFieldTitleResource = Res.string.person_height_cm
    override val personHeightUnitResource = Res.string.centimeter_shortcut

    /**
     * 1805 mm shows as 180.5 cm, and a null height gives an empty string.
     */
    override fun formatPersonHeight(height: Int?): String
       = getCmFromMm(height)?.let { platform.formatAmount(it, 0, 1) } ?: ""

    fun getCmFromMm(mm: Int?): Float? = mm?.let { (mm / 10f) }

    /**
     * Empty text gives null without calling parseFloat.
     */
    override fun parsePersonHeight(text: String): Int?
        = if (text.isEmpty()) null else parseFloat(text).let { getMmFromCm(it) }

    /**
     * Truncates, so 180.57 cm becomes 1805 mm.
     */
    fun getMmFromCm(cm: Float?): Int? = cm?.let { (cm * 10f).toInt() }

    override val personWeightFieldTitleResource = Res.string.person_weight_kg
    override val personWeightUnitResource = Res.string.kilogramm_shortcut

    /**
     * A null weight gives an empty string. For example, 72500 g converts to 72.5 kg before
     * formatting.
     */
    override fun formatPersonWeight(weight: Int?) = getKgFromGramm(weight)?.let { platform.formatAmount(it, 0, 2) } ?: ""

    fun getKgFromGramm(gramm: Int?): Float? = gramm?.let{ it / 1000f }

    override fun parsePersonWeight(text: String): Int?
        = if (text.isEmpty()) null else parseFloat(text).let{ getGrammFromKg(it) }

    fun getGrammFromKg(kg: Float?): Int? = kg?.let { (it * 1_000f).toInt() }

    //In the metric system kilometer/hour is used for speed
    override val speedUnitResource = Res.string.unit_km_h

    override fun formatSpeed(value: Int, forceFraction: Boolean) = getKmhFromMmsec(value).let { speed ->
        platform.formatAmount(speed, if (forceFraction) 1 else 0, 1)
    }

    override fun internalSpeedToDisplay(value: Int) = getKmhFromMmsec(value)

    override fun displaySpeedToInternal(value: Float) = getMmsecFromKmh(value)

    /**
     * Here the text is trimmed before parseFloat, unlike the other parse methods in this class.
     */
    override fun parseSpeed(text: String): Int? = getMmsecFromKmh(parseFloat(text.trim()))

    // In the metric system min/km is used for pace
    override val paceUnitResource = Res.string.unit_minute_km

    override fun formatPace(value: Int, forceFraction: Boolean): String {
        return formatSeconds(getSecKmFromMmsec(value), forceFraction)
    }

    override fun parsePace(text: String): Int? {
        val secKm = parseSeconds(text)
        return getMmsecFromSecKm(secKm)
    }

    /**
     * 0.0036 turns millimetres per second into kilometres per hour, since there are 3600 s per
     * hour and 1,000,000 mm per km. For example, 2500 mm/s is 9.0 km/h.
     */
    fun getKmhFromMmsec(mMsec: Int) = mMsec.let{ it * 0.0036f }

    fun getMmsecFromKmh(kmh: Float) = kmh.let{ (it / 0.0036f).toInt() }

    // Converts speed given in millimeter per second to second per kilometer (in the metric system)
    fun getSecKmFromMmsec(mMsec: Int): Int = mMsec.let {
        (1_000_000f / it).toInt()
    }

    /**
     * The reciprocal formula works in both directions because 1,000,000 is the number of
     * millimetres in a kilometre. For example, 2500 mm/s gives 400 s per km, and 400 s gives back
     * 2500 mm/s.
     */
    fun getMmsecFromSecKm(secKm: Int): Int = secKm.let {
        (1_000_000f / it).toInt()
    }

    override fun suggestTreadmillSpeedLoadValues(currentValue: Int): List<String> {
        // Suggests speeds half a km/h and one km/h above the current value. These truncate to
        // increments of 138 mm/s and 277 mm/s.
        val bit = getMmsecFromKmh(0.5f)
        val sensorControlType = SensorType.TreadmillSpeedControl.value
        return mutableListOf<String>().apply {
            add(formatSensorValue(sensorControlType, currentValue + bit))
            add(formatSensorValue(sensorControlType, currentValue + getMmsecFromKmh(1.0f)))
        }
    }
}
