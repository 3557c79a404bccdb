/*
 * Builds the password-recovery screen from the shared DiagnosticModel state. Every input shows a
 * value from state.loginEdit and sends each edit back through a model setter, so the fields show
 * exactly what the model holds. The first row asks for a code by e-mail. The second takes that
 * code and the new password and submits them.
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.vectorResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.code_for_password
import nordalio.composeapp.generated.resources.email
import nordalio.composeapp.generated.resources.mail_asterisk
import nordalio.composeapp.generated.resources.password
import nordalio.composeapp.generated.resources.request_password_code
import nordalio.composeapp.generated.resources.set_new_password

/**
 * Компоновка экрана для "Восстановление пароля". Ввод e-mail и кода и нового пароля.
 * Кнопки "отправить запросы".
 * @param viewModel основная модель программы, в которой храняться данные.
 *
 * функция переводит экран в вертикальную компоновку элементов @see #ScreenVerticalScrollable
 * заносит в него текст сообщений программы @see #MessageText
 * Два поля ввода @see #InputTextField: электронная почта и код для нового пароля.
 * Поле ввода нового пароля @see #PasswordTextField.
 * Кнопка "отправить проверочный код" @see #ClickButton.
 * Кнопка "Сохранить новый пароль" @see #ClickButton.
 */
@Composable
fun UserForgotPwScreen(viewModel: DiagnosticModel) {
    // Reading the state through the delegate subscribes this composable to it, so any model change
    // to loginEdit or message recomposes the screen with the new values.
    val state by viewModel.state
    // Every field below reads from this one snapshot, so all inputs show values from the same
    // state.
    val loginEdit = state.loginEdit

    ScreenVerticalScrollable {
        Column(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text comes from state.message, which this screen only displays and never sets,
            // so it can show results of the requests triggered below.
            MessageText(text = state.message, modifier = Modifier.padding(vertical = 4.dp))
            // FlowRow lets the button move under the field when the width is too small for both on
            // one line.
            FlowRow(modifier = Modifier.fillMaxWidth().padding(6.dp),
                   verticalArrangement = Arrangement.Center) {
                // The field keeps no text of its own; typed text reaches the screen only after
                // setLoginEmail updates the state and triggers a recomposition.
                InputTextField(label = Res.string.email,
                               value = loginEdit.email,
                               onValueChange = { viewModel.setLoginEmail(it) },
                               singleLine = false,
                               keyboardType = KeyboardType.Email,
                               modifier = Modifier.padding(4.dp))
                // No argument is passed, so the request must take the e-mail from the model, which
                // the field above keeps current.
                ClickButton(textResource = Res.string.request_password_code,
                            onClick = { viewModel.requestChangePassword() },
                            icon = vectorResource(Res.drawable.mail_asterisk))
            }
            FlowRow(modifier = Modifier.fillMaxWidth().padding(6.dp),
                    verticalArrangement = Arrangement.Center) {
                // KeyboardType.Password is only a keyboard hint; whether the code is masked
                // depends on InputTextField.
                InputTextField(label = Res.string.code_for_password,
                               value = loginEdit.code,
                               onValueChange = { viewModel.setPasswordCode(it) },
                               singleLine = false,
                               keyboardType = KeyboardType.Password,
                               modifier = Modifier.padding(4.dp))
                // The show-password flag lives in loginEdit.visible, not in local UI state, so the
                // toggle goes through setPasswordVisible like the other inputs.
                PasswordTextField(textResource = Res.string.password,
                                  password = loginEdit.newPassword,
                                  onPasswordChange = { viewModel.setNewPassword(it) },
                                  passwordVisible = loginEdit.visible,
                                  onVisibleChange = { viewModel.setPasswordVisible(it) },
                                  modifier = Modifier.padding(4.dp))
                // handlePasswordLost also gets no arguments, so it relies on the code and new
                // password already stored by the two setters above.
                ClickButton(textResource = Res.string.set_new_password,
                            onClick = { viewModel.handlePasswordLost() },
                            icon = Icons.AutoMirrored.Filled.Send,)
            }
        }
    }
}
