/*
 * Pairs diagnostic and sensor type codes with an optional load level being edited.
 */
package com.nordalio.data

import com.nordalio.database.LoadLevelEntity

/**
 * Both type fields hold the enums' integer values rather than the enums.
 */
data class LoadEditData(val diagnosticType: Int = DiagnosticType.UNDEFINED.value,
                        val sensorType: Int = SensorType.Unknown.value,
                        val loadLevel: LoadLevelEntity? = null)
