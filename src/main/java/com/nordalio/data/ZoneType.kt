/*
 * Enumerates five zone kinds, each carrying a distinct Int value from 1 to 5.
 */
package com.nordalio.data

enum class ZoneType(val value: Int) {
    Regenerative(1),
    BasicEndurance1(2),
    BasicEndurance2(3),
    IndividualAnaerobicStep(4),
    Development(5)
}
