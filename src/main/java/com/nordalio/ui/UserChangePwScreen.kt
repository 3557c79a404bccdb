/*
 * Renders a screen that shows the user's email and, unless the account is a test account, offers a
 * field and button for setting a new password. Every value is read from the view model's current
 * state, and each edit or click goes back to a view model method, so the screen keeps no state of
 * its own.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import com.nordalio.model.DiagnosticStatus
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.password
import nordalio.composeapp.generated.resources.set_new_password
import nordalio.composeapp.generated.resources.test_account

@Composable
fun UserChangePwScreen(viewModel: DiagnosticModel) {
    // user supplies the email shown, while loginEdit holds the new password being typed and
    // whether it is visible.
    val user = viewModel.state.value.user
    val login = viewModel.state.value.loginEdit
    // A test account sees a localized label instead of its email and gets no password form at all.
    val isTest = viewModel.isTestAccount()
    ScreenVerticalScrollable {
        val userName = if (isTest) stringResource(Res.string.test_account) else user.email
        Column(
            Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The message from the current state appears above the email row.
            MessageText(viewModel.state.value.message, Modifier.padding(vertical = 4.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(stringResource(Res.string.email) + ":", Modifier.padding(4.dp))
                Text(userName, Modifier.padding(4.dp))
            }
            if (! isTest) {
                // FlowRow lets the button wrap below the password field when the width is too
                // narrow for both.
                FlowRow(Modifier.fillMaxWidth().padding(6.dp), verticalArrangement = Arrangement.Center) {
                    PasswordTextField(
                        Res.string.password,
                        login.newPassword,
                        viewModel::setNewPassword,
                        login.visible,
                        viewModel::setPasswordVisible,
                        Modifier.padding(4.dp)
                    )
                    // doChangePassword takes no arguments, so the view model must use the new
                    // password already stored in its own state by setNewPassword.
                    ClickButton(
                        Res.string.set_new_password,
                        viewModel::doChangePassword,
                        icon = Icons.AutoMirrored.Filled.Send
                    )
                }
            }
        }
    }
}
