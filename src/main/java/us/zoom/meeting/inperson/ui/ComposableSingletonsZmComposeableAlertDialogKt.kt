/*
 * Holds fixed composable lambdas for a simple alert dialog (a title, a labelled text field and a
 * cancel/OK button pair), each created once as a property so it can be passed to any matching
 * slot.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsZmComposeableAlertDialogKt {

    val titleText: @Composable () -> Unit = {
        Text(text = "This is Title", fontSize = 17.sp, fontWeight = FontWeight.Medium)
    }

    val defaultNameText: @Composable () -> Unit = {
        Text(text = "Default Name")
    }

    /**
     * Uses defaultNameText as the label slot; the shown value stays "default" because
     * onValueChange ignores every edit.
     */
    val nameTextField: @Composable () -> Unit = {
        TextField(value = "default", onValueChange = {}, label = defaultNameText)
    }

    /**
     * The RowScope receiver matches TextButton's content slot type; okButtonText has the same
     * shape for the same reason.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "CANCEL")
    }

    val cancelButton: @Composable () -> Unit = {
        TextButton(onClick = {}, content = cancelButtonText)
    }

    val okButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }

    val okButton: @Composable () -> Unit = {
        TextButton(onClick = {}, content = okButtonText)
    }
}
