/*
 * Puts the given text on the Compose clipboard as an unstyled AnnotatedString.
 */
package com.nordalio.model

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal suspend fun copyToClipboard( clipboard: ClipboardManager, text : String ) {
    clipboard.setText( AnnotatedString( text ) )
}
