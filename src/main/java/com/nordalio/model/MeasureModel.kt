/*
 * Builds preset load levels for ergometer and treadmill diagnostics, two of each.
 * suggestLoadLevels passes ergometer values as given, and the isImperial flag decides whether
 * treadmill speeds are converted from mph or km/h into whole millimetres per second.
 */
package com.nordalio.model

import androidx.lifecycle.ViewModel
import com.nordalio.data.DiagnosticType
import com.nordalio.database.LoadLevelEntity

open class MeasureModel : ViewModel() {
    /**
     * 1 km/h is 1/3.6 m/s, so dividing by 0.0036 gives mm/s; toInt truncates, so 4 km/h becomes
     * 1111.
     */
    fun getMmsecFromKmh(kmh: Float): Int {
        return (kmh / 0.0036f).toInt()
    }

    /**
     * 2 mph gives 894.078, which truncates to 894 mm/s.
     */
    fun getMmsecFromMph(mph: Float): Int {
        return (mph * 447.039f).toInt()
    }

    fun suggestLoadLevels(isImperial: Boolean): List<LoadLevelEntity> {
        val loadLevels = ArrayList<LoadLevelEntity>()

        // default ergo levels
        var loadLevel = LoadLevelEntity("", "80 + 10 (5min)", DiagnosticType.ERGOMETER.value, 80, 10)
        loadLevels.add(loadLevel)
        loadLevel = LoadLevelEntity("", "100 + 20 (5min)", DiagnosticType.ERGOMETER.value, 100, 20)
        loadLevels.add(loadLevel)

        // default treadmill levels (metric and imperial)
        if (isImperial) {
            // Labels show mph, while the stored values are in mm/s, so 0.5 mph is stored as 223.
            loadLevel = LoadLevelEntity("", "2 + 0.5 (5min)", DiagnosticType.TREADMILL.value, getMmsecFromMph(2f), getMmsecFromMph(0.5f))
            loadLevels.add(loadLevel)
            loadLevel = LoadLevelEntity("", "4 + 1.0 (5min)", DiagnosticType.TREADMILL.value, getMmsecFromMph(4f), getMmsecFromMph(1f))
            loadLevels.add(loadLevel)
        } else {
            loadLevel = LoadLevelEntity("", "4 + 1 (5min)", DiagnosticType.TREADMILL.value, getMmsecFromKmh(4f), getMmsecFromKmh(1f))
            loadLevels.add(loadLevel)
            loadLevel = LoadLevelEntity("", "8 + 2 (5min)", DiagnosticType.TREADMILL.value, getMmsecFromKmh(8f), getMmsecFromKmh(2f))
            loadLevels.add(loadLevel)
        }

        return loadLevels
    }
}
