package com.nordalio.model

import com.nordalio.platform

/**
 * Exceptions from the platform beep, cancellation included, never reach the caller.
 */
internal suspend fun beepForSwitch( done : Boolean ) {
    try {
        platform.switchBeep( done )
    } catch (_: Exception) {
        // a failed beep is ignored
    }
}
