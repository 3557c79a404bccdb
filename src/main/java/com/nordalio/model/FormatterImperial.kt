/*
 * Provides imperial display and parsing for values held as metric integers: person height in
 * millimetres shown as feet and inches, weight in grams shown as pounds, and speed in millimetres
 * per second shown as miles per hour or as a pace in seconds per mile. Each format method converts
 * the stored integer through one of the paired get…From… helpers and passes the result to a
 * formatter or a shared base-class routine. Each parse method runs the reverse helper. Conversions
 * into the internal integers truncate with toInt, so a round trip can lose up to one internal
 * unit.
 */
package com.nordalio.model

import androidx.compose.runtime.Composable
import com.nordalio.data.SensorType
import com.nordalio.platform
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.StringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.foot_shortcut
import nordalio.composeapp.generated.resources.lbs_shortcut
import nordalio.composeapp.generated.resources.person_height_ft
import nordalio.composeapp.generated.resources.person_weight_lbs
import nordalio.composeapp.generated.resources.unit_minute_mi
import nordalio.composeapp.generated.resources.unit_mi_h

class FormatterImperial: Formatter() {

    // Height in ft'in"
    @Composable
    override fun getPersonHeightText(height: Int?) = formatPersonHeight(height)

    override val personHeightFieldTitleResource = Res.string.person_height_ft

    /**
     * Gives the same text as the composable getPersonHeightText, but it can be called outside a
     * composable function.
     */
    override fun getCachedPersonHeightText(height: Int?) = formatPersonHeight(height)

    override val personHeightUnitResource = Res.string.foot_shortcut

    override fun formatPersonHeight(height: Int?): String {
        // A null height formats to an empty string, not to 0".
        return if (null == height) ""
        else {
            // Rounds to the nearest whole inch first, then splits it. For example, 1800 mm is
            // 70.87 in, which rounds to 71 and gives 5 feet and 11 inches, shown as 5' 11".
            val totalInches = getInchFromMm(height)
            val feet = totalInches / 12
            val inch = totalInches % 12
            // A zero part is left out. 300 mm rounds to 12 in and shows as 1', while 200 mm rounds
            // to 8 in and shows as 8" alone.
            if (feet > 0)
                if (inch > 0) "$feet' $inch\""
                else "$feet'"
            else "$inch\""
        }
    }

    override fun parsePersonHeight(text: String): Int? {
        var res: Int? = null
        if (text.isNotEmpty()) {
            // Accepts 5'11", 5' 11 or 5 11. Without an apostrophe, the first non-digit character
            // becomes the split point.
            var separatorIndex = text.indexOf("'")
            if (separatorIndex < 0) {
                // feet separator is optional
                for (i in text.indices)
                    if (!text[i].isDigit()) {
                        separatorIndex = i
                        break
                    }
            }
            if (separatorIndex >= 0) {
                val feetValue = text.substring(0, separatorIndex)
                // Every non-digit is removed from each side, so the inch mark and spaces are
                // ignored. For 5' 11" this gives feet 5 and inch 11, which is 71 in and 1803 mm.
                val feet = feetValue.replace(Regex("[^0-9]"), "").trim()
                val inchValue = text.substring(separatorIndex + 1)
                val inch = inchValue.replace(Regex("[^0-9]"), "").trim()
                val totalInches = parseInt(feet) * 12 + parseInt(inch)
                res = getMmFromInch(totalInches)
            } else {
                // No non-digit was found, so the whole text is read as inches: 71 gives 1803 mm.
                res = getMmFromInch(parseInt(text))
            }
        }

        return res
    }

    /**
     * Rounds to the nearest inch, while getMmFromInch truncates. 1803 mm maps back to 71 in, so a
     * parsed height gives the same text when formatted again.
     */
    fun getInchFromMm(mm: Int): Int = (mm / 25.4f).roundToInt()

    fun getMmFromInch(inch: Int): Int = (inch * 25.4f).toInt()

    override val personWeightFieldTitleResource = Res.string.person_weight_lbs
    override val personWeightUnitResource = Res.string.lbs_shortcut

    /**
     * A null weight gives an empty string. For example, 80000 g is about 176.37 lbs before
     * formatting.
     */
    override fun formatPersonWeight(weight: Int?) = getLbsFromGramm(weight)?.let { platform.formatAmount(it, 0, 2) } ?: ""

    /**
     * 453.59238 is the number of grams in one pound.
     */
    fun getLbsFromGramm(gramm: Int?): Float? = gramm?.let { it / 453.59238f }

    /**
     * Empty text gives null without calling parseFloat.
     */
    override fun parsePersonWeight(text: String): Int?
            = if (text.isEmpty()) null else parseFloat(text).let { getGrammFromLbs(it) }

    fun getGrammFromLbs(lbs: Float?): Int? = lbs?.let { (it * 453.59238f).toInt() }

    //In the imperial system miles are used for distance so miles/hour is used for speed
    override val speedUnitResource = Res.string.unit_mi_h

    /**
     * forceFraction only raises the first formatAmount argument from 0 to 1.
     */
    override fun formatSpeed(value: Int, forceFraction: Boolean) = getMphFromMmsec(value).let { speed ->
        platform.formatAmount(speed, if (forceFraction) 1 else 0, 1)
    }

    override fun internalSpeedToDisplay(value: Int) = getMphFromMmsec(value)

    override fun displaySpeedToInternal(value: Float): Int = getMmsecFromMph(value)

    override fun parseSpeed(text: String): Int? = getMmsecFromMph(parseFloat(text))

    // In the imperial system min/mile is used for pace
    override val paceUnitResource = Res.string.unit_minute_mi

    override fun formatPace(value: Int, forceFraction: Boolean): String {
        return formatSeconds(getSecMiFromMmsec(value), forceFraction)
    }

    override fun parsePace(text: String): Int? {
        val secMi = parseSeconds(text)
        return getMmsecFromSecMi(secMi)
    }

    /**
     * 447.039 is the number of millimetres per second in one mile per hour, so 2682 mm/s is about
     * 6.0 mph.
     */
    fun getMphFromMmsec(mMsec: Int) = (mMsec / 447.039f)

    fun getMmsecFromMph(mph: Float): Int = (mph * 447.039f).toInt()

    // Converts speed given in millimeter per second to second per mile (in the imperial system)
    fun getSecMiFromMmsec(mMsec: Int): Int = (1609.34f * 1000 / mMsec).toInt()

    /**
     * Uses the same formula as getSecMiFromMmsec because pace and speed are reciprocals, and
     * 1609.34 times 1000 is millimetres per mile. For example, 600 s per mile gives 2682 mm/s, and
     * 2682 mm/s gives back 600 s.
     */
    fun getMmsecFromSecMi(secMi: Int): Int = (1609.34f * 1000 / secMi).toInt()

    override fun suggestTreadmillSpeedLoadValues(currentValue: Int): List<String> {
        // Suggests speeds half a mile per hour and one mile per hour above the current value.
        // These truncate to increments of 223 mm/s and 447 mm/s.
        val bit = getMmsecFromMph(0.5f)
        val sensorControlType = SensorType.TreadmillSpeedControl.value
        return mutableListOf<String>().apply {
            add(formatSensorValue(sensorControlType, currentValue + bit))
            add(formatSensorValue(sensorControlType, currentValue + getMmsecFromMph(1.0f)))
        }
    }
}
