/*
 * Builds a login form from the view model's state: a message line, email and password fields, a
 * login button and, for a test account, a registration message. Field values are read from
 * state.value.loginEdit, and each edit or click goes back through a view model setter or doLogin,
 * so the view model holds the form data and the screen keeps none of its own.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel

import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.login
import nordalio.composeapp.generated.resources.password

@Composable
fun LoginScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    ScreenVerticalScrollable {
        // Scoping to loginEdit lets email, password and visible below resolve to its properties.
        with(state.value.loginEdit) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MessageText(
                    state.value.message,
                    modifier = Modifier.padding(vertical = 4.dp)
                )

                // FlowRow places the two fields side by side and moves the second onto a new line
                // when the width runs out.
                FlowRow(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                    InputTextField(
                        Res.string.email,
                        email,
                        remember(viewModel) { viewModel::setLoginEmail },
                        keyboardType = KeyboardType.Email,
                        singleLine = false,
                        modifier = Modifier.padding(4.dp)
                    )
                    PasswordTextField(
                        Res.string.password,
                        password,
                        remember(viewModel) { viewModel::setLoginPassword },
                        visible,
                        remember(viewModel) { viewModel::setPasswordVisible },
                        modifier = Modifier.padding(4.dp)
                    )
                }
                ClickButton(
                    Res.string.login,
                    remember(viewModel) { viewModel::doLogin },
                    icon = Icons.AutoMirrored.Filled.Send
                )
                if (viewModel.isTestAccount()) {
                    RegisterAccountMessage(viewModel);
                }
            }
        }
    }
}
