/*
 * Speed and pace units keyed by consecutive integer codes 0 to 4.
 */
package com.nordalio.data

enum class SpeedUnit(val value: Int) {
    MM_SEC(0),
    KM_H(1),
    M_H(2),
    MIN_KM(3),
    MIN_M(4)
}
