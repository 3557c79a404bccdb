/*
 * Draws a bottom bar with three navigation items, Persons, Sensors and Settings, each of which
 * navigates the given NavHostController by a string route. The caller passes the current Screen,
 * whose item is shown selected and disabled so it can't be tapped again. All three items are also
 * disabled while measureRunning is true, which blocks leaving the screen during a measurement.
 * Every label is drawn through BottomNavigationText so the three share one text style.
 */
package com.nordalio.ui

import androidx.compose.material.BottomAppBar
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.persons
import nordalio.composeapp.generated.resources.sensors
import nordalio.composeapp.generated.resources.settings

@Composable
fun AppBottomBar(currentScreen: Screen, navController: NavHostController, measureRunning: Boolean, modifier: Modifier = Modifier) {
    BottomAppBar {
        BottomNavigation(elevation = 10.dp) {
            BottomNavigationItem(
                selected = currentScreen == Screen.Persons,
                onClick = remember(navController) {
                    {
                        navController.navigate("Persons") {
                            // With inclusive set, the back stack is popped down through the
                            // existing Persons entry before the new one is pushed, e.g. Persons,
                            // Sensors, Settings becomes a single Persons entry.
                            popUpTo("Persons") { inclusive = true }
                        }
                    }
                },
                icon = {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = ""
                    )
                },
                enabled = currentScreen != Screen.Persons && measureRunning==false,
                label = { BottomNavigationText(stringResource(resource = Res.string.persons)) },
            )
            BottomNavigationItem(
                selected = currentScreen == Screen.Sensors,
                onClick = remember(navController) {
                    {
                        // There is no popUpTo here, so each visit adds an entry, e.g. Sensors,
                        // Settings, Sensors leaves three entries on the stack.
                        navController.navigate("Sensors")
                    }
                },
                icon = {
                    Icon(
                        imageVector = vectorResource(resource = Res.drawable.sensors),
                        contentDescription = ""
                    )
                },
                enabled = currentScreen != Screen.Sensors && measureRunning==false,
                label = { BottomNavigationText(stringResource(resource = Res.string.sensors)) },
            )
            BottomNavigationItem(
                selected = currentScreen == Screen.Settings,
                onClick = remember(navController) {
                    {
                        navController.navigate("Settings")
                    }
                },
                icon = {
                    Icon(
                        imageVector = Icons.Default.Settings,
                        contentDescription = ""
                    )
                },
                enabled = currentScreen != Screen.Settings && measureRunning==false,
                label = { BottomNavigationText(stringResource(resource = Res.string.settings)) },
            )
        }
    }
}

/**
 * Renders a navigation label in the theme's body2 style.
 */
@Composable
fun BottomNavigationText(text: String) {
    Text(text = text, style = MaterialTheme.typography.body2)
}
