package com.nordalio.model

import com.nordalio.data.ChartData
import com.nordalio.data.ThresholdType
import com.nordalio.data.ZoneData
import com.nordalio.data.ZoneType
import com.nordalio.database.ThresholdEntity

/**
 * Define the interface for the DiagnosticModel class that is specific to the domain.
 */
interface DomainModel {

    /**
     * Determine if all thresholds and calculated thresholds exist.
     */
    fun containsAllThresholds(thresholds: List<ThresholdEntity>): Boolean

    /**
     * Get the types of thresholds for the calculate list.
     */
    fun getThresholdTypes(): List<ThresholdType>

    /**
     * Get the list of zone types.
     */
    fun getZoneTypes(): List<ZoneType>

    /**
     * Calculate any extra zones required for this chart.
     */
    fun calculateExtraZones(
        chart: ChartData, threshold: ThresholdEntity, thresholds: MutableList<ThresholdEntity>
    ): Boolean

    /**
     * Get the number of data points used in the moving average.
     */
    fun getMovingAverageDuration(): Int

    /**
     * Get the dropdown list of the types of thresholds that can be selected.
     */
    fun getThresholdTypesForDropdown(leftType: Int?, rightType: Int?): List<ThresholdType>

    /**
     * Calculate the zones for the given ChartData object.
     */
    fun calculateZones(chart: ChartData): List<ZoneData>
}
