/*
 * Bundles a curve entity with its current reading, countdown text, last beep count, an optional
 * automatic load level and its points.
 */
package com.nordalio.data

import com.nordalio.database.CurveEntity
import com.nordalio.database.LoadLevelEntity
import com.nordalio.database.PointEntity

/**
 * Unset fields default to an unknown load, empty text, zero and no points.
 */
data class LoadData(val curve: CurveEntity, val currentValue: Int = SensorConstants.LOAD_UNKNOWN, val countDown: String = "", val lastBeep: Int = 0, val automatic: LoadLevelEntity? = null, val values: List<PointEntity> = emptyList())
