/*
 * Shows a confirmation dialog for leaving a meeting, styled from the design tokens in
 * ThemeProvider. onCreate inflates the layout, binds the views into the lateinit fields, applies
 * colours, sizes and button tokens, and then wires the clicks. The close image and the cancel
 * button only dismiss. The leave button leaves the room. The end-for-all button is shown and wired
 * only when host permissions allow it.
 */
package app.meeting.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import app.participant.RealtimeKitMeeting
import app.uikit.R
import app.uikit.ThemeProvider
import tokens.CornerRadius
import utils.AttributeReader
import utils.Dimens
import com.mireto.realtimekit.ui.view.RtkImageView
import com.mireto.realtimekit.ui.view.RtkLabel
import com.mireto.realtimekit.ui.view.button.RtkButton

class LeaveCallDialog(
    context: Context,
    private val meeting: RealtimeKitMeeting
) : Dialog(context) {
    /**
     * Assigned only in onCreate, so reading any of these view fields before the dialog is created
     * throws, because they are lateinit.
     */
    private lateinit var dialogContainer: ConstraintLayout
    private lateinit var titleLabel: RtkLabel
    private lateinit var messageLabel: RtkLabel

    private lateinit var cancelButton: RtkButton
    private lateinit var leaveButton: RtkButton
    private lateinit var closeImage: RtkImageView
    private lateinit var endCallButton: RtkButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_leave_call)

        dialogContainer = findViewById(R.id.clDialogContainer)
        dialogContainer.apply {
            AttributeReader.applyBackground(
                this,
                ThemeProvider.designTokens.cornerRadius,
                ThemeProvider.designTokens.colors.background.secondary
            )
        }

        titleLabel = findViewById(R.id.dlaTitle)
        messageLabel = findViewById(R.id.dlaMessage)

        cancelButton = findViewById(R.id.dbCancel)
        leaveButton = findViewById(R.id.dbEndCall)

        closeImage = findViewById(R.id.divClose)
        endCallButton = findViewById(R.id.dbEndCallAll)

        messageLabel.setTextColor(ThemeProvider.designTokens.colors.text.primary)

        titleLabel.apply {
            setTextColor(ThemeProvider.designTokens.colors.text.primary)
            setTextSize(Dimens.fontSize(8))
        }

        cancelButton.applyDesignTokens(ThemeProvider.designTokens)
        leaveButton.applyDesignTokens(ThemeProvider.designTokens)
        endCallButton.applyDesignTokens(ThemeProvider.designTokens)

        closeImage.setOnClickListener {
            dismiss()
        }

        leaveButton.setOnClickListener {
            // Both callbacks are empty, so the success or failure of leaving is not acted on here.
            // The dialog closes right away without waiting for the result.
            meeting.leaveRoom({}, {})
            dismiss()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }

        // Ending the call for everyone is only offered when the local participant is allowed to
        if (meeting.selfService.permissions.host.canEndMeeting()) {
            AttributeReader.show(endCallButton)
            endCallButton.setOnClickListener {
                meeting.meetingRoomService.endMeetingForAll()
                dismiss()
            }
        } else {
            // Without the permission the button is hidden through AttributeReader and never gets a
            // click listener.
            AttributeReader.hide(endCallButton)
        }
    }
}
