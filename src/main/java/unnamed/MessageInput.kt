/*
 * Builds a length-limited message field. Its trailing icon is an emoji button that opens a picker
 * popup above itself, or else a send button. MessageInput remembers five pieces of state and
 * passes them down. The button records its root position and size, and the picker reports its
 * width. AnchoredPopupPosition then writes the popup's left edge into popupX, and later
 * compositions turn all of these into arrowFraction for the picker.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.R
import app.chat3.EmojiPicker

/** Content of the emoji popup; reports the picker's width and receives the arrow position. */
@Composable
private fun renderEmojiRow(onEmojiSelected: (String) -> Unit, popupWidth: MutableState<Float>, arrowFraction: MutableState<Float>) {
	// Writing popupWidth recomposes renderMessageBody, which reads it. That recomposition re-keys
	// the position provider and recomputes arrowFraction.
	EmojiPicker(
		{ emoji -> onEmojiSelected(emoji) },
		{ size -> popupWidth.value = size.width.toFloat() },
		arrowFraction.value
	)
}

/** Trailing icon of the input: emoji button with its popup while the text is blank, send button otherwise. */
@Composable
private fun renderMessageBody(messageText: String, isSending: Boolean, onSendClicked: () -> Unit, enabled: Boolean, showEmojiPicker: MutableState<Boolean>, anchorOffset: MutableState<Offset>, anchorSize: MutableState<IntSize>, popupWidth: MutableState<Float>, arrowFraction: MutableState<Float>, onEmojiSelected: (String) -> Unit) {
	// The emoji button shows only while the text is blank and nothing is sending. showEmojiPicker
	// is not reset here, so a picker left open reappears once the text is cleared.
	if (messageText.isBlank() && !isSending) {
		Box {
			IconButton(
				onClick = {
					if (showEmojiPicker.value) {
						showEmojiPicker.value = false
					} else {
						showEmojiPicker.value = true
					}
				},
				modifier = Modifier.onGloballyPositioned { coordinates ->
					anchorOffset.value = coordinates.positionInRoot()
					anchorSize.value = coordinates.size
				}
			) {
				Icon(imageVector = Icons.Default.Face, contentDescription = null)
			}
		}
		if (showEmojiPicker.value) {
			// Remembered inside the branch, so popupX restarts at 0 each time the picker opens.
			val popupX = remember { mutableStateOf(0f) }
			// A new provider instance makes Popup reposition whenever the anchor moves or the
			// picker's width changes. A change in anchor size alone does not re-key it.
			val positionProvider = remember(anchorOffset.value, popupWidth.value) {
				AnchoredPopupPosition(anchorOffset, anchorSize, popupWidth, popupX)
			}
			// Skips the division until the picker has reported a width, so arrowFraction keeps its
			// last value, 0.5 at first. Example: anchor x 100, width 40, popup 200. A stale popupX
			// of 0 gives 120 / 200 = 0.6. Once popupX is 20, the result is 100 / 200 = 0.5.
			if (popupWidth.value > 0.0f) {
				// Where the anchor's center lies, as a fraction of the popup's width
				arrowFraction.value = (anchorOffset.value.x + anchorSize.value.width / 2 - popupX.value) / popupWidth.value
			}
			// Being focusable lets back presses and outside clicks reach onDismissRequest, which
			// closes the picker.
			Popup(
				popupPositionProvider = positionProvider,
				onDismissRequest = { showEmojiPicker.value = false },
				properties = PopupProperties(focusable = true, dismissOnBackPress = true, dismissOnClickOutside = true)
			) {
				renderEmojiRow(onEmojiSelected, popupWidth, arrowFraction)
			}
		}
	} else {
		// This branch also appears while isSending with blank text. Clicks are accepted only when
		// enabled is true.
		IconButton(onClick = { onSendClicked() }, enabled = enabled) {
			SendButton(enabled)
		}
	}
}

@Composable
private fun SendButton(enabled: Boolean) {
	Icon(imageVector = Icons.Default.Send, contentDescription = "Send", tint = if (enabled) Color.White else Color.Gray)
}

@Composable
fun MessageInput(messageText: String, onMessageTextChanged: (String) -> Unit, onSendClicked: () -> Unit, onEmojiSelected: (String) -> Unit, maxLength: Int = 240, enabled: Boolean, isSending: Boolean = false) {
	// Held here rather than inside the trailing icon, so every helper shares one copy across
	// recompositions.
	val showEmojiPicker = remember { mutableStateOf(false) }
	val anchorOffset = remember { mutableStateOf(Offset.Zero) }
	val anchorSize = remember { mutableStateOf(IntSize.Zero) }
	val popupWidth = remember { mutableStateOf(0.0f) }
	val arrowFraction = remember { mutableStateOf(0.5f) }
	Box(modifier = Modifier.fillMaxWidth()) {
		Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
			// length counts UTF-16 units, so an emoji outside the basic plane adds 2, e.g.
			// "2/240".
			Text(
				text = "${messageText.length}/$maxLength",
				modifier = Modifier.align(Alignment.Start).fillMaxWidth().padding(4.dp),
				color = Color.Gray,
				style = MaterialTheme.typography.caption
			)
			TextField(
				value = messageText,
				onValueChange = {
					if (it.length <= maxLength) {
						onMessageTextChanged(it)
					}
				},
				modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).background(Color(0x081A280D), RoundedCornerShape(8.dp)),
				textStyle = TextStyle(
					color = Color.White,
					fontSize = 14.sp,
					fontWeight = FontWeight.Medium,
					fontFamily = FontFamily(Font(R.font.manrope_medium))
				),
				placeholder = { Text("Message...") },
				trailingIcon = {
					renderMessageBody(messageText, isSending, onSendClicked, enabled, showEmojiPicker, anchorOffset, anchorSize, popupWidth, arrowFraction, onEmojiSelected)
				},
				maxLines = 4,
				colors = TextFieldDefaults.textFieldColors(
					textColor = Color.White,
					cursorColor = Color.White,
					focusedIndicatorColor = Color.Transparent,
					unfocusedIndicatorColor = Color.Transparent,
					placeholderColor = Color.Gray
				)
			)
		}
	}
}
