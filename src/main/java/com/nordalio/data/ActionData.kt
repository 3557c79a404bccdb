/*
 * Bundles one action: resource label, optional text, icon, callback, and an enabled flag that
 * defaults to true.
 */
package com.nordalio.data

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.StringResource

data class ActionData(
    val textRes: StringResource,
    val text : String? = null,
    val icon: ImageVector,
    val action: () -> Unit,
    val enabled: Boolean = true
)
