/*
 * Asks the user to confirm leaving the meeting passed in at construction. onCreate finds both
 * buttons, wires confirm to leave and cancel to close, then applies the optional design tokens.
 */
package ui.meeting

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import app.participant.RealtimeKitMeeting
import AppResources.IdRes
import AppResources.LayoutRes
import tokens.DesignTokens
import com.mireto.realtimekit.ui.view.button.RtkButton

class LeaveMeetingDialog(
  context: Context,
  private val meeting: RealtimeKitMeeting,
  private val designTokens: DesignTokens?,
) : AppCompatDialog(context) {
  private var confirmButton: RtkButton? = null
  private var cancelButton: RtkButton? = null

  private fun applyTheme(tokens: DesignTokens) {
    confirmButton?.applyDesignTokens(tokens)
    cancelButton?.applyDesignTokens(tokens)
  }

  /**
   * Uses cancel() rather than dismiss() so any cancel listener is notified before the dialog
   * closes.
   */
  private fun cancelDialog() {
    cancel()
  }

  /**
   * The dialog stays open until leaveRoom reports back. It then closes on success and failure
   * alike, ignoring the failure value.
   */
  private fun leaveMeeting() {
    meeting.leaveRoom(
      onSuccess = { dismiss() },
      onFailure = { _ -> dismiss() },
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutRes.dialog_leave_meeting_confirmation)
    confirmButton = findViewById(IdRes.button_leave_meeting_confirm)
    cancelButton = findViewById(IdRes.button_leave_meeting_cancel)
    confirmButton?.setOnClickListener { leaveMeeting() }
    cancelButton?.setOnClickListener { cancelDialog() }
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    designTokens?.let { applyTheme(it) }
  }
}
