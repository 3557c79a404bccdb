/*
 * Abstracts keeping the screen on; implementations report a Boolean result.
 */
package com.nordalio

interface ScreenOn {
    fun setScreenOn(set: Boolean): Boolean
}
