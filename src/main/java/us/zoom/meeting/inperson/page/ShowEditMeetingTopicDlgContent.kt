/*
 * Renders the single-line outlined topic field of the edit dialog, bound to one shared
 * MutableState that the change handler, placeholder and clear icon all read or write through the
 * page's static helpers. Typing replaces the state through ShowEditMeetingTopicDlgSetName, the
 * trailing icon empties it, and the Done key only hides the soft keyboard, leaving saving to the
 * dialog's own buttons.
 */
package us.zoom.meeting.inperson.page

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import us.zoom.proguard.PrismTheme
import androidx.compose.ui.graphics.Color

/**
 * Text field of the edit meeting topic dialog.
 */
internal class ShowEditMeetingTopicDlgContent(
    private val keyboardController: SoftwareKeyboardController?,
    private val name: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Handlers are remembered keyed on their inputs, so recomposition keeps the same instances
        // until name or the keyboard controller changes; the container uses one field background
        // for focused, unfocused and disabled states and both borders are transparent, so focusing
        // shows no border.
        OutlinedTextField(
            value = ZmPersonalMeetingPage.readTopicStatic(name),
            onValueChange = remember(name) { ShowEditMeetingTopicDlgSetName(name) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            placeholder = { ShowEditMeetingTopicDlgField(name)() },
            trailingIcon = { ShowEditMeetingTopicDlgClearIcon(name)() },
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = remember(keyboardController) { ShowEditMeetingTopicDlgKeyboardHide(keyboardController) }
            ),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = PrismTheme.colors.fieldBackground(),
                unfocusedContainerColor = PrismTheme.colors.fieldBackground(),
                disabledContainerColor = PrismTheme.colors.fieldBackground(),
                focusedBorderColor = Color.Transparent,
                unfocusedBorderColor = Color.Transparent
            )
        )
    }
}
