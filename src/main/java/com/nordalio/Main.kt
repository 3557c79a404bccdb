/*
 * Desktop entry point. It opens one window whose close request exits the application, and renders
 * App with the database builder, BLE context and internet context.
 */
package com.nordalio

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.nordalio.ble.getBleContext
import com.nordalio.database.getDatabaseBuilder
import com.nordalio.internet.getInternetContext
import org.jetbrains.compose.resources.painterResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.icon

fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "SmO2-Diagnostic",
        icon = painterResource(Res.drawable.icon)
    ) {
        App(getDatabaseBuilder(), getBleContext(), getInternetContext())
    }
}
