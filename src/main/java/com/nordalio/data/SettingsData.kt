/*
 * Immutable holder for three user setting flags, each defaulting to false.
 */
package com.nordalio.data

data class SettingsData(
    val directUpload: Boolean = false,
    val showWasteBasket: Boolean = false,
    val useImperial: Boolean = false
)
