/*
 * Builds the app's top-level frame: a Scaffold whose top bar, bottom bar and navigation host all
 * depend on the current back-stack entry and the shared view model. The current entry's route is
 * mapped to a Screen value that both bars receive. A running measurement hides the app bar's up
 * action and is also passed to the bottom bar. Each NavHost route is registered under a Screen
 * enum name and renders its screen with the same view model, so every screen works on one shared
 * model.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState

import com.nordalio.model.DiagnosticModel
import com.nordalio.model.onDiagnosticBackHandler

@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun DiagnosticApp(viewModel: DiagnosticModel, navController: NavHostController) {
    // The entry is observed as state, so this composable recomposes whenever navigation changes
    // the top of the back stack.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // Before any entry exists the route is null and falls back to Persons, which matches the start
    // destination. Screen.valueOf throws IllegalArgumentException for any route that is not an
    // exact Screen name, so every route registered below must be a Screen name.
    val currentScreen = Screen.valueOf(
        backStackEntry?.destination?.route ?: Screen.Persons.name
    )

    // Read once per composition and shared by both bars. While it is true, canNavigateBack is
    // false even when an earlier entry exists on the stack.
    val measureRunning = viewModel.state.value.measureRunning

    Scaffold(
        topBar = {
            AppBar(
                viewModel = viewModel,
                currentScreen = currentScreen,
                canNavigateBack = navController.previousBackStackEntry != null && !measureRunning,
                navigateUp = { navController.navigateUp() }
            )
        },
        bottomBar = {
            AppBottomBar(currentScreen, navController, measureRunning)
        }

    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Persons.name,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Persons is the start destination. With only this entry on the stack,
            // previousBackStackEntry is null and the app bar gets canNavigateBack false.
            composable(route = Screen.Persons.name) {
                PersonsScreen(viewModel)
            }
            composable(route = Screen.PersonDetail.name) {
                PersonDetailScreen(viewModel)
            }
            composable(route = Screen.EditPerson.name) {
                EditPersonScreen(viewModel)
            }
            composable(route = Screen.Diagram.name) {
                DiagramScreen(viewModel)
                // This is the only route here with a BackHandler. Because it is enabled, a system
                // back press on the diagram is consumed and passed to onDiagnosticBackHandler
                // instead of popping the stack directly, so that extension decides how the diagram
                // is left.
                BackHandler(enabled = true) {
                    viewModel.onDiagnosticBackHandler()
                }
            }
            composable(route = Screen.LoadDiagram.name) {
                LoadDiagramScreen(viewModel)
            }
            composable(route = Screen.AddLoadCurve.name) {
                AddLoadCurveScreen(viewModel)
            }

            composable(route = Screen.Ranges.name) {
                RangesScreen(viewModel)
            }
            composable(route = Screen.Sensors.name) {
                SensorsScreen(viewModel)
            }
            composable(route = Screen.EditSensor.name) {
                EditSensorScreen(viewModel)
            }
            composable(route = Screen.Settings.name) {
                SettingsScreen(viewModel)
            }
            composable(route = Screen.LoadLevels.name) {
                LoadLevelsScreen(viewModel)
            }
            composable(route = Screen.AccountDetail.name) {
                AccountDetailScreen(viewModel)
            }
            composable(route = Screen.EditAccount.name) {
                EditAccountScreen(viewModel)
            }
            composable(route = Screen.Login.name) {
                LoginScreen(viewModel)
            }

            composable(route = Screen.LastError.name) {
                ErrorScreen(viewModel)
            }
            composable(route = Screen.Logfile.name) {
                LoggingScreen(viewModel)
            }
            composable(route = Screen.LogEntry.name) {
                LogEntryScreen(viewModel)
            }
            composable(route = Screen.UserDetail.name) {
                UserDetailScreen(viewModel)
            }
            composable(route = Screen.UserChangePw.name) {
                UserChangePwScreen(viewModel)
            }
            composable(route = Screen.UserForgotPw.name) {
                UserForgotPwScreen(viewModel)
            }
            composable(route = Screen.Invoices.name) {
                InvoicesScreen(viewModel)
            }
            composable(route = Screen.InvoiceDetail.name) {
                InvoiceDetailScreen(viewModel)
            }
            composable(route = Screen.ExtendContract.name) {
                ExtendContractScreen(viewModel)
            }
            composable(route = Screen.RegisterAccount.name) {
                RegisterAccountScreen(viewModel)
            }
        }
    }
}
