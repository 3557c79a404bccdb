/*
 * Shows the signed-in account on a scrollable screen: the view model's current message, an email
 * row, and one account action. Both the email label and the action depend on whether the view
 * model reports a test account. Test accounts get a localized label and a registration prompt,
 * while other accounts see their email and a change-password button.
 */
package com.nordalio.ui

import androidx.compose.foundation.layout.Column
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
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.test_account
import nordalio.composeapp.generated.resources.user_change_pw

@Composable
fun UserDetailScreen(viewModel: DiagnosticModel) {
    val state = viewModel.state
    val user = state.value.user
    // Computed once per composition and used for both the displayed name and the choice of action
    // below.
    val isTest = viewModel.isTestAccount()
    ScreenVerticalScrollable {
        Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            MessageText(
                state.value.message, modifier =
                    Modifier.padding(vertical = 4.dp)
            )

            // For test accounts the localized label replaces the user's email in the row.
            val userName = if (isTest) stringResource(Res.string.test_account) else user.email

            Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                Text(stringResource(Res.string.email) + ":")
                Text(userName, modifier = Modifier.padding(4.dp))
            }

            // The two branches are exclusive, so test accounts never see the change-password
            // button.
            if (isTest) {
                RegisterAccountMessage(viewModel)
            } else {
                // The method reference hands over startChangePassword uncalled, so it runs only
                // when the button is clicked.
                ClickButton(Res.string.user_change_pw, viewModel::startChangePassword, icon = Icons.AutoMirrored.Filled.Send)
            }
        }
    }
}
