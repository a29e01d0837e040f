/*
 * Holds the shared "Submit" label, used as the domain dialog's confirm-button content.
 */
package app.leaderboard.ui

import androidx.compose.material.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object SubmitButton {

    val content: @Composable RowScope.() -> Unit = { Text("Submit") }
}
