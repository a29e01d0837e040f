/*
 * Shows a dialog for changing a domain, with all state held by the caller. The caller decides
 * visibility and holds the typed text in value, and onSubmit receives that text when the button is
 * pressed. Nothing here closes the dialog; only the caller setting visible to false does.
 */
package app.leaderboard.ui

import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun showDomainDialog(
    visible: Boolean,
    onDismiss: () -> Unit,
    value: String,
    setValue: (String) -> Unit,
    currentDomain: String,
    onSubmit: (String) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // onDismiss is passed positionally as the dismiss request, and the surrounding Box fills
        // the screen even when the dialog is hidden.
        if (visible) AlertDialog(
            onDismiss,
            confirmButton = { drawDismissButton(onSubmit, value) },
            title = { drawCurrentDomain(currentDomain) },
            text = { drawDomainInput(value, setValue) }
        )
    }
}

@Composable
private fun drawDismissButton(
    onSubmit: (String) -> Unit,
    value: String
) {
    Button(
        onClick = { submitValue(onSubmit, value) },
        content = SubmitButton.content
    )
}

@Composable
private fun drawCurrentDomain(currentDomain: String) {
    Text("Current domain: $currentDomain")
}

@Composable
private fun drawDomainInput(
    value: String,
    setValue: (String) -> Unit
) {
    Column {
        Text("Enter new domain:")

        // The field shows only the value passed back in, so typed text appears only after setValue
        // updates it.
        TextField(
            value = value,
            onValueChange = setValue,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

private fun submitValue(setValue: (String) -> Unit, value: String) {
    setValue(value)
}
