/*
 * Sensor measurement types keyed by consecutive integer codes 0 to 7, with Unknown as 0.
 */
package com.nordalio.data

enum class SensorType(val value: Int) {
    Unknown (0),
    HeartRate (1),
    MuscleOxygen (2),
    BikePower (3),
    BikeCadence (4),
    TreadmillSpeedControl (5),
    Lactate (6),
    GeneralPower (7)
}
