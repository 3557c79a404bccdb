/*
 * Renders a form for editing a person's names, date of birth, gender, height and weight. It reads
 * current values from the model's state and sends each edit back through the model's setters.
 * Field widths scale with the available width, so on narrow screens the fields wrap onto new lines
 * inside each FlowRow. The save button hands the edited person to the model's savePerson.
 */
package com.nordalio.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.nordalio.data.GenderType
import com.nordalio.model.*
import com.nordalio.model.DiagnosticModel
import org.jetbrains.compose.resources.stringResource
import nordalio.composeapp.generated.resources.Res
import nordalio.composeapp.generated.resources.date_of_birth
import nordalio.composeapp.generated.resources.firstname
import nordalio.composeapp.generated.resources.gender_female
import nordalio.composeapp.generated.resources.gender_male
import nordalio.composeapp.generated.resources.save
import nordalio.composeapp.generated.resources.surname

@Composable
fun EditPersonScreen(
	viewModel: DiagnosticModel
) {
	val state = viewModel.state
	val focusManager = LocalFocusManager.current
	BoxWithConstraints( // provides maxWidth for sizing the fields
		modifier = Modifier.pointerInput(Unit) {
			// Keyed on Unit, the tap detector is set up once and kept across recompositions; a tap
			// on the background clears focus so the keyboard closes.
			detectTapGestures(
				onTap = { focusManager.clearFocus() }
			)
		}
	) {
		// Each width is half the available width less 16dp, with a cap; for example, at 400dp the
		// name fields get 184dp and the others reach their 180dp cap, while at 600dp the names are
		// capped at 240dp.
		state.value.personEdit.let { data ->
			val nameWidth = minOf(maxWidth / 2 - 16.dp, 240.dp)
			val dobWidth = minOf(maxWidth / 2 - 16.dp, 180.dp)
			val numWidth = minOf(maxWidth / 2 - 16.dp, 180.dp)
			Column(
				modifier = Modifier.fillMaxWidth().padding(8.dp)
			) {
				// Shows the model's current message above the fields.
				MessageText(
					state.value.message,
					modifier = Modifier.padding(vertical = 4.dp)
				)
				FlowRow(
					modifier = Modifier
						.fillMaxWidth()
						.padding(6.dp),
					verticalArrangement = Arrangement.Center
				) {
					// Both name fields share nameWidth, so two fit side by side when each takes
					// about half the width.
					InputTextField(
						Res.string.firstname,
						data.person.firstname,
						viewModel::setPersonFirstname,
						modifier = Modifier.width(nameWidth).padding(4.dp),
					)
					InputTextField(
						Res.string.surname,
						data.person.surname,
						viewModel::setPersonSurname,
						modifier = Modifier.width(nameWidth).padding(4.dp),
					)
					// The date of birth comes from the edit data itself rather than from person,
					// unlike the name fields.
					InputTextField(
						Res.string.date_of_birth,
						data.birthDate,
						viewModel::setPersonDateOfBirth,
						modifier = Modifier.width(dobWidth).padding(4.dp)
					)
				}
				FlowRow(
					modifier = Modifier
						.fillMaxWidth()
						.padding(6.dp),
					verticalArrangement = Arrangement.Center
				) {
					Row(
						modifier = Modifier.padding(6.dp),
						verticalAlignment = Alignment.CenterVertically
					) {
						// Each button is selected by comparing person.gender with that
						// GenderType's value; a gender matching neither leaves both unselected.
						RadioButtonElement(
							stringResource(Res.string.gender_female),
							data.person.gender == GenderType.Female.value,
							modifier = Modifier.padding(horizontal = 4.dp),
							onClick = { viewModel.setPersonGender(GenderType.Female.value) },
						)
						RadioButtonElement(
							stringResource(Res.string.gender_male),
							data.person.gender == GenderType.Male.value,
							modifier = Modifier.padding(horizontal = 4.dp),
							onClick = { viewModel.setPersonGender(GenderType.Male.value) },
						)
					}
					// The field title comes from the model's formatter, and the empty second
					// lambda makes that callback do nothing.
					NumberTextField(
						viewModel.formatter.personHeightFieldTitleResource,
						data.height,
						{ viewModel.setPersonHeight(it) },
						{ },
						modifier = Modifier.width(numWidth).padding(4.dp),
						keyboardType = KeyboardType.Decimal,
					)
					NumberTextField(
						viewModel.formatter.personWeightFieldTitleResource,
						data.weight,
						{ viewModel.setPersonWeight(it) },
						{ },
						modifier = Modifier.width(numWidth).padding(4.dp),
						keyboardType = KeyboardType.Decimal,
					)
				}
				// Saving is left entirely to the model; no check is made here before calling
				// savePerson.
				ClickButton(
					Res.string.save,
					onClick = viewModel::savePerson,
					icon = Icons.AutoMirrored.Filled.Send,
				)
			}
		}
	}
}
