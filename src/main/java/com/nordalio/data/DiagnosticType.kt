/*
 * Diagnostic kinds, each mapped to a fixed integer value.
 */
package com.nordalio.data

enum class DiagnosticType(val value: Int) {
    UNDEFINED(0),
    ERGOMETER(1),
    TREADMILL(2),
    ROWING(3),
    CROSSTRAINER(4)
}
