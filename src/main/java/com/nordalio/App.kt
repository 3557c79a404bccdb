/*
 * App builds one DiagnosticModel from a Room database, BLE and internet handlers and a navigation
 * controller, then draws DiagnosticApp inside the theme. Whenever the model's state carries a
 * loading label, it overlays WaitDialog, a blocking spinner with that text. The dialog goes away
 * only when state.loading becomes null again.
 */
package com.nordalio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import androidx.room.RoomDatabase
import com.nordalio.ble.BleContext
import com.nordalio.database.AppDatabase
import com.nordalio.database.getAppDatabase
import com.nordalio.internet.InternetContext
import com.nordalio.model.DiagnosticModel
import com.nordalio.ui.DiagnosticApp
import com.nordalio.ui.theme.DiagnosticTheme
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun App(databaseBuilder: RoomDatabase.Builder<AppDatabase>,
        bleContext: BleContext, internetContext: InternetContext) {
    DiagnosticTheme {

        // remember keeps one database instance across recompositions instead of calling
        // getAppDatabase on every recomposition.
        val db = remember { getAppDatabase(databaseBuilder) }
        val bleHandler = bleContext.buildBleHandler()
        val internetHandler = internetContext.buildInternetHandler()
        val navController = rememberNavController()

        // The viewModel factory lambda runs only when the owner holds no DiagnosticModel yet. The
        // model therefore keeps the db, handlers and navController captured at its first creation.
        val model = viewModel {
            DiagnosticModel(
                database = db,
                bleHandler = bleHandler,
                internetHandler = internetHandler,
                navController = navController
            )
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // Reading through the State delegate subscribes this Box to the model's state, so the
            // dialog is added or removed as loading changes.
            val state by model.state
            DiagnosticApp(model, navController)

            if(state.loading != null) {
                WaitDialog(model, state.loading!!)
            }
        }
    }
}

@Composable
fun WaitDialog(viewModel: DiagnosticModel, label: StringResource) {
    // A remembered no-op lambda ignores dismiss requests. With back press and outside clicks also
    // disabled, only the model can end the wait.
    val close = remember { {} }

    Dialog(
        onDismissRequest = close,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        // Draw a rectangle shape with rounded corners inside the dialog
        Box(
            modifier = Modifier
                .background(MaterialTheme.colors.background, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                // The StringResource label from the model's loading state is resolved to text
                // here.
                Text(text = stringResource(label), modifier = Modifier.padding(16.dp))
            }
        }
    }
}
