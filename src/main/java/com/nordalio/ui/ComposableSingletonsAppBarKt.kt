package com.nordalio.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.back_button

/**
 * Each lambda lives in a val of this object, so it is built once and every caller reuses the same
 * instance.
 */
internal object `ComposableSingletons$AppBarKt` {
  /**
   * The AutoMirrored arrow flips in right-to-left layouts.
   */
  internal val `lambda$1919768015`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(Res.string.back_button)
    )
  }

  internal val `lambda$-1033152982`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Filled.MoreVert,
      contentDescription = stringResource(Res.string.back_button)
    )
  }
}
