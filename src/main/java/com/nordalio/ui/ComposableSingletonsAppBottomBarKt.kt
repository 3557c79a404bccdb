package com.nordalio.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.persons
import nordalio.composeapp.generated.resources.sensors
import nordalio.composeapp.generated.resources.settings

/**
 * Icon and label lambdas come in pairs, one pair each for persons, sensors and settings, each
 * label read from string resources.
 */
internal object `ComposableSingletons$AppBottomBarKt` {
  internal val `lambda$-312533524`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Person,
      contentDescription = ""
    )
  }

  internal val `lambda$-720615415`: @Composable () -> Unit = @Composable {
    // stringResource resolves while composing, so the label follows the current locale.
    BottomNavigationText(stringResource(resource = Res.string.persons))
  }

  /**
   * The sensors icon is the only one loaded from the app's own drawables; the other two use
   * Material icons.
   */
  internal val `lambda$-1550754411`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = vectorResource(resource = Res.drawable.sensors),
      contentDescription = ""
    )
  }

  internal val `lambda$1419539570`: @Composable () -> Unit = @Composable {
    BottomNavigationText(stringResource(resource = Res.string.sensors))
  }

  internal val `lambda$-1105217100`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Settings,
      contentDescription = ""
    )
  }

  internal val `lambda$1865076881`: @Composable () -> Unit = @Composable {
    BottomNavigationText(stringResource(resource = Res.string.settings))
  }
}
